/*
 * Holds the site's page URLs, plus predicates that classify a URL string by its host or by a path
 * fragment.
 */
package com.lannelio.app

import android.net.Uri

object AppUrls {
    private const val UNIVERSITY_HOST = "campus.example"

    const val HOME = "https://campus.example/"
    const val SIGN_IN = "https://campus.example/assets/html/mentorship-signin.html"
    const val VIDEO_COURSES = "https://campus.example/assets/html/video-courses.html"
    const val CONTACT = "https://campus.example/assets/html/contact-us.html"
    const val PRIVACY = "https://campus.example/assets/html/privacy-polices.html"
    const val TERMS = "https://campus.example/assets/html/terms-of-services.html"

    fun isUniversityUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val host = Uri.parse(url).host ?: return false
        return host.equals(UNIVERSITY_HOST, ignoreCase = true) ||
            host.endsWith(".$UNIVERSITY_HOST", ignoreCase = true)
    }

    /**
     * These are case-insensitive substring matches anywhere in the URL, query text included, and
     * null gives false.
     */
    fun isSignInUrl(url: String?): Boolean =
        url?.contains("mentorship-signin", ignoreCase = true) == true

    fun isVideoCoursesUrl(url: String?): Boolean =
        url?.contains("video-courses", ignoreCase = true) == true ||
            url?.contains("/assets/html/hub/", ignoreCase = true) == true
}
