/*
 * Tests the web view screen through the clients it installs: @Before opens it the way the landing
 * screen does, then pulls the WebViewClient and WebChromeClient out of the view's shadow so each
 * test can call their callbacks directly. Link handling is checked by calling
 * shouldOverrideUrlLoading and then reading which intent the application started. Asset fetching
 * is checked against a local HTTP server. The overlay, progress, video, file chooser and back
 * tests drive the callbacks and then read the views and counters those callbacks change.
 */
package com.lannelio.app

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every messaging link is expected to open this one fixed link, whichever form the page used.
     */
    private val whatsAppLink = "https://api.whatsapp.com/send?phone=15550100123"

    private lateinit var activity: Activity
    private lateinit var webView: WebView
    private lateinit var client: WebViewClient
    private lateinit var chrome: WebChromeClient

    @Before
    fun openTheScreenAsTheLandingScreenDoes() {
        WebViewActivity.openHome(Robolectric.buildActivity(ActivityLanding::class.java).setup().get())
        activity = startNext()!!
        webView = activity.findViewById(R.id.webView)
        client = shadowOf(webView).webViewClient
        chrome = shadowOf(webView).webChromeClient
    }

    /**
     * Minimal request: only the URL and the method vary, and the main-frame, redirect and gesture
     * flags are fixed.
     */
    private fun request(url: String, method: String = "GET") = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = method
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun follow(url: String): Intent? {
        // Fails unless the client claims the URL, then returns what it started, or null when
        // nothing started.
        assertTrue(url, client.shouldOverrideUrlLoading(webView, request(url)))
        return shadowOf(app).nextStartedActivity
    }

    /**
     * The mail link arrives wrapped in a chooser; this unwraps the inner intent. The typed
     * two-argument getParcelableExtra needs API 33.
     */
    private fun Intent.chosen(): Intent = getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

    @Test
    fun contactLinksOpenTheirAppsAndOtherLinksStayInThePage() {
        val mail = follow("mailto:help@campus.example?subject=Hi")!!
        assertEquals(Intent.ACTION_CHOOSER, mail.action)
        assertEquals(Intent.ACTION_SENDTO, mail.chosen().action)
        assertEquals("mailto:help@campus.example?subject=Hi", mail.chosen().dataString)
        val dial = follow("tel:+15550100999")!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+15550100999", dial.dataString)
        // Three different forms of messaging link must all become the same link, sent to the
        // messaging app's package.
        for (link in listOf("https://wa.me/4400", "whatsapp://send?phone=4400", "https://web.whatsapp.com/")) {
            val whatsApp = follow(link)!!
            assertEquals("com.whatsapp", whatsApp.`package`)
            assertEquals(whatsAppLink, whatsApp.dataString)
        }
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://other.example/page")))
        // Neither an outside web page nor an intent: URL is claimed; the web view is left to
        // handle both.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("intent:page")))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun contactLinksWithoutAnAppFallBackThenTellTheUser() {
        // With checkActivities on, Robolectric fails any start that no activity resolves, so the
        // no-app paths actually run.
        shadowOf(app).checkActivities(true)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        val waLink = Intent(Intent.ACTION_VIEW, Uri.parse(UniversityContact.WHATSAPP_URL))
        // Only a browser resolves the plain contact link here, so the fallback intent has no
        // package set.
        shadowOf(app.packageManager).addResolveInfoForIntent(waLink, browser)
        val fallback = follow("https://wa.me/4400")!!
        assertEquals(UniversityContact.WHATSAPP_URL, fallback.dataString)
        assertNull(fallback.`package`)

        // With the browser removed, nothing handles any contact link, so each tap starts nothing
        // and shows the toast for its kind.
        shadowOf(app.packageManager).removeResolveInfosForIntent(waLink, "browser")
        mapOf(
            "whatsapp://send" to R.string.contact_whatsapp_unavailable,
            "tel:+15550100999" to R.string.contact_phone_unavailable,
            "mailto:help@campus.example" to R.string.contact_email_unavailable,
        ).forEach { (link, message) ->
            assertNull(follow(link))
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun contactHelperOpensTheCampusContactsDirectly() {
        ContactHelper.openEmail(activity)
        val mail = shadowOf(app).nextStartedActivity.chosen()
        // The subject is fixed by the helper, and %20 is its encoded space.
        assertEquals("mailto:contact@campus.example?subject=Campus%20Support", mail.dataString)
        ContactHelper.dialPhone(activity)
        assertEquals("tel:+15550100123", shadowOf(app).nextStartedActivity.dataString)
        ContactHelper.openWhatsApp(activity)
        assertEquals(whatsAppLink, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun universityUrlsAreTheCampusHostAndItsSubdomains() {
        assertTrue(AppUrls.isUniversityUrl("https://campus.example/a"))
        assertTrue(AppUrls.isUniversityUrl("https://www.Campus.example/a"))
        assertFalse(AppUrls.isUniversityUrl("https://evilcampus.example/a"))
        // A look-alike prefix and a campus name followed by another domain are both rejected, so
        // the match is on the whole host or a dot-separated suffix.
        assertFalse(AppUrls.isUniversityUrl("https://campus.example.other.example/a"))
        assertFalse(AppUrls.isUniversityUrl(""))
    }

    @Test
    fun pageAssetsAreFetchedFreshAndEverythingElseIsLeftToTheWebView() {
        val seen = mutableMapOf<String, String?>()
        // Port 0 lets the system pick a free loopback port; the handler records the Cookie and
        // User-Agent headers the helper sent.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            seen["Cookie"] = exchange.requestHeaders.getFirst("Cookie")
            seen["User-Agent"] = exchange.requestHeaders.getFirst("User-Agent")
            val body = "body { color: red }".toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/css; charset=utf-8")
            exchange.responseHeaders.add("Cache-Control", "max-age=3600")
            // Only /missing.css gets a 404; every other path succeeds with the same CSS body.
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/missing.css") 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val site = "http://campus.example:${server.address.port}"
            CookieManager.getInstance().setCookie(site, "session=abc")
            val response = client.shouldInterceptRequest(webView, request("$site/assets/site.css"))!!
            assertEquals("text/css", response.mimeType)
            assertEquals("body { color: red }", response.data.reader().readText())
            // The server sent max-age=3600, and the response replaces it with no-cache headers so
            // the web view does not cache the asset.
            assertEquals("no-cache, no-store, must-revalidate", response.responseHeaders["Cache-Control"])
            assertEquals("session=abc", seen["Cookie"])
            // This matches the user agent that onCreate read once before requests began.
            assertEquals(webView.settings.userAgentString, seen["User-Agent"])

            // JSON, video and a 404 response all give null, leaving those requests to the web
            // view.
            for (url in listOf("/api/user.json", "/assets/videos/intro.mp4", "/missing.css")) {
                assertNull(url, client.shouldInterceptRequest(webView, request(site + url)))
            }
            // Only GET is intercepted; the same asset URL sent as POST is left alone.
            assertNull(client.shouldInterceptRequest(webView, request("$site/assets/site.css", "POST")))
            assertNull(client.shouldInterceptRequest(webView, request("http://other.example/assets/site.css")))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun reachingSignInOrCoursesRecordsSignInState() {
        // Reaching the courses page sets the flag, and a neutral page such as home leaves it as it
        // was.
        client.onPageFinished(webView, AppUrls.VIDEO_COURSES)
        assertTrue(SessionManager.isSignedIn(app))
        client.onPageFinished(webView, AppUrls.HOME)
        assertTrue(SessionManager.isSignedIn(app))
        // This sign-in URL also names the courses page in its query, so the flag ends up false
        // only because the sign-in check runs first.
        client.onPageFinished(webView, "${AppUrls.SIGN_IN}?next=${AppUrls.VIDEO_COURSES}")
        assertFalse(SessionManager.isSignedIn(app))
    }

    @Test
    fun loadingOverlayAndProgressFollowThePageLoad() {
        val overlay = activity.findViewById<View>(R.id.loadingOverlay)
        val progress = activity.findViewById<ProgressBar>(R.id.progressBar)
        client.onPageStarted(webView, AppUrls.HOME, null)
        assertEquals(View.VISIBLE, overlay.visibility)
        chrome.onProgressChanged(webView, 40)
        assertEquals(40, progress.progress)
        assertEquals(View.VISIBLE, progress.visibility)
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.GONE, progress.visibility)
        client.onPageFinished(webView, AppUrls.HOME)
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun fullscreenVideoShowsOverThePageUntilHidden() {
        val container = activity.findViewById<FrameLayout>(R.id.fullscreenVideoContainer)
        var hidden = 0
        val video = View(activity)
        // The lambda is the CustomViewCallback; counting its calls checks that onCustomViewHidden
        // fires exactly once.
        chrome.onShowCustomView(video) { hidden++ }
        assertEquals(View.VISIBLE, container.visibility)
        assertSame(video, container.getChildAt(0))
        chrome.onHideCustomView()
        assertEquals(View.GONE, container.visibility)
        assertEquals(0, container.childCount)
        assertEquals(1, hidden)
    }

    @Test
    fun fileChooserHandsThePickedFileOrNothingToThePage() {
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        val picked = Uri.parse("content://media/1")
        val results = mutableListOf<Array<Uri>?>()
        // Two rounds: an OK result carrying one picked URI, then a cancel with no data.
        for ((code, data) in listOf(Activity.RESULT_OK to Intent().setData(picked), Activity.RESULT_CANCELED to null)) {
            assertTrue(chrome.onShowFileChooser(webView, { results.add(it) }, params))
            val chooser = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.chosen().action)
            assertEquals(app.getString(R.string.file_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE))
            // receiveResult routes the result to the registered launcher, which answers the page's
            // callback.
            shadowOf(activity).receiveResult(chooser, code, data)
        }
        assertEquals(2, results.size)
        assertArrayEquals(arrayOf(picked), results[0])
        // A cancel reaches the page as null, meaning nothing was picked.
        assertNull(results[1])
    }

    @Test
    fun backLeavesVideoThenGoesBackInThePageThenCloses() {
        var hidden = 0
        chrome.onShowCustomView(View(activity)) { hidden++ }
        // With video showing, back only hides it and leaves the activity open.
        activity.onBackPressed()
        assertEquals(1, hidden)
        assertFalse(activity.isFinishing)

        // With page history present, back is expected to step back in the page once.
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(webView).setCanGoBack(false)
        // With no video and no history left, back falls through to the default and finishes the
        // activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
