/*
 * Keeps the app's WebView from showing stale copies of site content. prepareWebView clears web
 * storage and cookies once per installed version code, which it records in shared preferences, and
 * clears the WebView cache and history on every call. For requests, interceptUniversityRequest
 * filters GET requests by URL and path, fetchFreshResource refetches them over HttpURLConnection
 * with no-cache headers, the WebView's user agent and its cookies, and buildResponseHeaders writes
 * noCacheHeaders over the server's headers. A null result from interception leaves the request to
 * the WebView, and freshPageUrl adds a timestamp parameter so each page load URL is unique.
 */
package com.lannelio.app

import android.content.Context
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebStorage
import android.webkit.WebView

import java.net.HttpURLConnection
import java.net.URL

object WebCacheHelper {

    private const val PREFS = "shahid_university_prefs"
    private const val KEY_LAST_CACHE_VERSION = "last_web_cache_version"

    /**
     * Sent on every refetch and written over the headers of each rebuilt response, so neither the
     * server nor the WebView keeps a copy.
     */
    val noCacheHeaders = mapOf(
        "Cache-Control" to "no-cache, no-store, must-revalidate",
        "Pragma" to "no-cache",
        "Expires" to "0"
    )

    /**
     * Site data is cleared only when the recorded version differs from the installed one; a first
     * run reads -1 and clears too, and the version is recorded only after clearing.
     */
    fun prepareWebView(context: Context, webView: WebView) {
        if (shouldClearStoredSiteData(context)) {
            clearStoredSiteData()
            markCacheClearedForCurrentVersion(context)
        }

        // Runs on every call, whether or not site data was cleared above.
        webView.clearCache(true)
        webView.clearHistory()
    }

    fun freshPageUrl(url: String): String {
        if (!AppUrls.isUniversityUrl(url)) return url

        val separator = if (url.contains("?")) "&" else "?"
        return "$url${separator}_appfresh=${System.currentTimeMillis()}"
    }

    fun interceptUniversityRequest(request: WebResourceRequest, userAgent: String?): WebResourceResponse? {
        // Other methods return null, so the WebView sends them itself.
        if (!request.method.equals("GET", ignoreCase = true)) return null

        val url = request.url?.toString().orEmpty()
        if (!AppUrls.isUniversityUrl(url) || !shouldRefreshFromNetwork(url)) return null

        return fetchFreshResource(url, userAgent)
    }

    // API calls and streaming media are left to the WebView; only page assets are refetched.
    private fun shouldRefreshFromNetwork(url: String): Boolean {
        // The path is lowercased so ".JS" matches, and query strings are ignored because only the
        // path is tested.
        val path = Uri.parse(url).path.orEmpty().lowercase()

        // The exclusions run first, so "/assets/videos/intro.json" is not refetched even though it
        // ends in ".json".
        if (path.contains("/api/")) return false
        if (path.contains("/assets/videos/")) return false
        if (path.endsWith(".m3u8") || path.endsWith(".ts") || path.endsWith(".mp4")) return false

        return path.endsWith(".html") ||
            path.endsWith(".js") ||
            path.endsWith(".css") ||
            path.endsWith(".json") ||
            path.contains("/assets/html/") ||
            path.contains("/assets/images/")
    }

    private fun fetchFreshResource(url: String, userAgent: String?): WebResourceResponse? {
        // The URL is parsed and opened before the try, so exceptions thrown here reach the caller
        // instead of producing null.
        val connection = URL(url).openConnection() as HttpURLConnection

        try {
            connection.requestMethod = "GET"
            connection.useCaches = false
            connection.defaultUseCaches = false
            // Redirects are followed, so the status checked below is that of the final response.
            connection.instanceFollowRedirects = true
            connection.connectTimeout = 20000
            connection.readTimeout = 20000

            noCacheHeaders.forEach { (key, value) ->
                connection.setRequestProperty(key, value)
            }

            if (!userAgent.isNullOrBlank()) {
                connection.setRequestProperty("User-Agent", userAgent)
            }

            // Copies the WebView's cookies for this URL so the refetch carries the same session; a
            // null or blank cookie string adds no header.
            CookieManager.getInstance()
                .getCookie(url)
                ?.takeIf { it.isNotBlank() }
                ?.let { connection.setRequestProperty("Cookie", it) }

            connection.connect()

            val statusCode = connection.responseCode
            // Any non-2xx status, a 404 for example, returns null and the WebView loads the
            // resource itself.
            if (statusCode !in 200..299) {
                connection.disconnect()
                return null
            }

            // "text/html; charset=UTF-8" yields "text/html"; with no Content-Type the type is
            // guessed from the extension.
            val mimeType = connection.contentType
                ?.substringBefore(";")
                ?.trim()
                ?: guessMimeType(url)

            // The charset named in Content-Type is passed as the charset argument; it falls back to
            // utf-8 only when the header names none.
            val encoding = connection.contentType
                ?.substringAfter("charset=", "")
                ?.substringBefore(";")
                ?.trim()
                ?.takeIf { it.isNotBlank() }
                ?: "utf-8"

            // WebResourceResponse rejects an empty reason phrase, so a blank one becomes "OK".
            val message = connection.responseMessage.orEmpty().ifBlank { "OK" }

            return WebResourceResponse(
                mimeType,
                encoding,
                statusCode,
                message,
                buildResponseHeaders(connection),
                connection.inputStream
            )
        } catch (_: Exception) {
            connection.disconnect()
            return null
        }
    }

    private fun buildResponseHeaders(connection: HttpURLConnection): Map<String, String> {
        val headers = mutableMapOf<String, String>()

        // Skips the null key that holds the status line and joins multiple values, so two
        // Set-Cookie lines become one value separated by ", ".
        connection.headerFields.forEach { (key, values) ->
            if (!key.isNullOrBlank() && values.isNotEmpty()) {
                headers[key] = values.joinToString(", ")
            }
        }

        headers.putAll(noCacheHeaders)
        return headers
    }

    /**
     * Used only when the response has no Content-Type; unmatched extensions give
     * "application/octet-stream".
     */
    private fun guessMimeType(url: String): String {
        val path = Uri.parse(url).path.orEmpty().lowercase()

        return when {
            path.endsWith(".js") -> "application/javascript"
            path.endsWith(".css") -> "text/css"
            path.endsWith(".html") -> "text/html"
            path.endsWith(".json") -> "application/json"
            path.endsWith(".webp") -> "image/webp"
            path.endsWith(".png") -> "image/png"
            path.endsWith(".jpg") || path.endsWith(".jpeg") -> "image/jpeg"
            path.endsWith(".svg") -> "image/svg+xml"
            path.endsWith(".woff2") -> "font/woff2"
            path.endsWith(".woff") -> "font/woff"
            else -> "application/octet-stream"
        }
    }

    private fun shouldClearStoredSiteData(context: Context): Boolean {
        val version = context.packageManager
            .getPackageInfo(context.packageName, 0)
            .longVersionCode
            .toInt()

        val lastVersion = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getInt(KEY_LAST_CACHE_VERSION, -1)

        return lastVersion != version
    }

    private fun markCacheClearedForCurrentVersion(context: Context) {
        val version = context.packageManager
            .getPackageInfo(context.packageName, 0)
            .longVersionCode
            .toInt()

        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_LAST_CACHE_VERSION, version)
            .apply()
    }

    private fun clearStoredSiteData() {
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }
}
