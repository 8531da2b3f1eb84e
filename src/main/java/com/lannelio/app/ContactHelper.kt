/*
 * Launches external apps for WhatsApp, email and phone contact, and shows a short toast when no
 * app handles the intent. The public methods without a URI build their targets from
 * UniversityContact. handleContactUrl reads a URL's scheme and host. It routes mailto and tel
 * links to private overloads that reuse the given URI, and WhatsApp links to openWhatsApp. Each
 * launch catches ActivityNotFoundException, so a missing handler ends in a toast rather than a
 * thrown exception.
 */
package com.lannelio.app

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

object ContactHelper {
    fun openWhatsApp(context: Context) {
        // Keeps only the digits, so the leading plus sign is dropped before the number goes into
        // the phone query parameter.
        val phone = UniversityContact.PHONE_E164.filter { it.isDigit() }
        // Pinning the package makes the first attempt open the WhatsApp app directly. If that app
        // is absent, the caught exception lets control fall to the plain wa.me link, which a
        // browser can open.
        val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$phone")).apply {
            setPackage("com.whatsapp")
        }
        try {
            context.startActivity(appIntent)
            return
        } catch (_: ActivityNotFoundException) {
            // Fall through to universal link.
        }
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(UniversityContact.WHATSAPP_URL)))
        } catch (_: ActivityNotFoundException) {
            showUnavailable(context, R.string.contact_whatsapp_unavailable)
        }
    }

    fun openEmail(context: Context) {
        // The subject is URI-encoded so spaces and reserved characters survive in the mailto
        // query.
        val uri = Uri.parse("mailto:${UniversityContact.EMAIL}?subject=${Uri.encode(UniversityContact.EMAIL_SUBJECT)}")
        val emailIntent = Intent(Intent.ACTION_SENDTO, uri)
        try {
            context.startActivity(
                Intent.createChooser(emailIntent, context.getString(R.string.contact_email_chooser)),
            )
        } catch (_: ActivityNotFoundException) {
            showUnavailable(context, R.string.contact_email_unavailable)
        }
    }

    fun dialPhone(context: Context) {
        try {
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${UniversityContact.PHONE_E164}")))
        } catch (_: ActivityNotFoundException) {
            showUnavailable(context, R.string.contact_phone_unavailable)
        }
    }

    /**
     * Opens WhatsApp, email and phone links in external apps.
     * @return true when the URL was handled here.
     */
    fun handleContactUrl(context: Context, url: String): Boolean {
        val uri = Uri.parse(url)
        // A URL without a scheme returns false, leaving the caller to handle it.
        val scheme = uri.scheme?.lowercase() ?: return false
        return when (scheme) {
            "mailto" -> {
                openEmail(context, uri)
                true
            }
            "tel" -> {
                dialPhone(context, uri)
                true
            }
            "whatsapp" -> {
                // The whatsapp URI itself is not forwarded; openWhatsApp always uses the fixed
                // contact number.
                openWhatsApp(context)
                true
            }
            "http", "https" -> {
                // A missing host becomes empty and so falls through to false.
                val host = uri.host?.lowercase().orEmpty()
                when {
                    host == "wa.me" ||
                        host.endsWith(".wa.me") ||
                        host == "api.whatsapp.com" ||
                        host.endsWith(".whatsapp.com") -> {
                        // Any wa.me or whatsapp.com page opens the fixed contact chat, whatever
                        // number the link names.
                        openWhatsApp(context)
                        true
                    }
                    else -> false
                }
            }
            else -> false
        }
    }

    /**
     * Dials the number carried in the given tel URI, not the stored contact number.
     */
    private fun dialPhone(context: Context, uri: Uri) {
        try {
            context.startActivity(Intent(Intent.ACTION_DIAL, uri))
        } catch (_: ActivityNotFoundException) {
            showUnavailable(context, R.string.contact_phone_unavailable)
        }
    }

    private fun openEmail(context: Context, uri: Uri) {
        val emailIntent = Intent(Intent.ACTION_SENDTO, uri)
        try {
            context.startActivity(
                Intent.createChooser(emailIntent, context.getString(R.string.contact_email_chooser)),
            )
        } catch (_: ActivityNotFoundException) {
            showUnavailable(context, R.string.contact_email_unavailable)
        }
    }

    private fun showUnavailable(context: Context, messageRes: Int) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show()
    }
}
