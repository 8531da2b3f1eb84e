/*
 * Holds the contact constants that ContactHelper turns into WhatsApp, email and dial intents.
 */
package com.lannelio.app

object UniversityContact {
    const val PHONE_E164 = "+15550100123"
    const val PHONE_DISPLAY = "+1 (555) 010-0123"
    const val EMAIL = "contact@campus.example"
    const val WHATSAPP_URL = "https://wa.me/15550100123"
    const val EMAIL_SUBJECT = "Campus Support"
}
