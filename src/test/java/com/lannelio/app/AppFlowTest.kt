/*
 * Drives the app's screens from one end to the other on Robolectric: each test starts an activity,
 * fires a tap, a timer or a link, then checks which activity the app asked to start next.
 * startNext takes that pending start from the application's queue and runs it, and openedPage
 * builds on it to read the URL the web view screen loaded without its cache-busting suffix, so the
 * checks compare against the plain AppUrls constants. The queue is shared, so each check has to
 * consume exactly the start it expects before the next one.
 */
package com.lannelio.app

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the activity that the app started last, or returns null when it started none. */
fun startNext(): Activity? =
    shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { startActivity(it) }

/** The page that the web view screen started last loads, without its cache-busting parameter. */
fun openedPage(): String =
    shadowOf(startNext()!!.findViewById<WebView>(R.id.webView)).lastLoadedUrl.substringBefore("?_appfresh")

@RunWith(RobolectricTestRunner::class)
class AppFlowTest {
    private val app = RuntimeEnvironment.getApplication()

    // Uses the manifest's launcher intent, so this starts whichever activity the app declares as
    // its entry point.
    private fun launch(): Activity = startActivity(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    @Test
    fun splashRoutesFirstLaunchToWelcomeAndLaterLaunchesToLanding() {
        val splash = launch()
        assertTrue(splash is MainActivity)
        assertNull(startNext())
        // Nothing started while the clock stood still; moving it 600 ms lets the splash's delayed
        // routing run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(startNext() is WelcomeActivity)
        assertTrue(splash.isFinishing)

        // Once the welcome flag is stored, the same launch path is expected to route to the
        // landing screen instead.
        SessionManager.setWelcomeCompleted(app)
        launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(startNext() is ActivityLanding)

        // A splash destroyed before its delay starts nothing.
        Robolectric.buildActivity(MainActivity::class.java).setup().destroy()
        // The same 600 ms advance now starts nothing, which shows that destroying the splash
        // cancelled its pending route.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertNull(startNext())
    }

    @Test
    fun welcomeTermsLinksOpenPrivacyAndTermsPages() {
        val terms = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
            .findViewById<TextView>(R.id.txtTerms)
        val text = terms.text as Spanned
        // Each click goes through openedPage, which consumes the start it caused, so the map pairs
        // each span's visible text with the page that span opened.
        val opened = text.getSpans(0, text.length, ClickableSpan::class.java).associate {
            it.onClick(terms)
            text.substring(text.getSpanStart(it), text.getSpanEnd(it)) to openedPage()
        }
        assertEquals(mapOf("privacy policy" to AppUrls.PRIVACY, "terms of use" to AppUrls.TERMS), opened)
    }

    @Test
    fun continueRecordsWelcomeAndOpensLanding() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<Button>(R.id.btnContinue).performClick()
        assertTrue(SessionManager.isWelcomeCompleted(app))
        assertTrue(startNext() is ActivityLanding)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun eachScreenShowsItsLogoNoWiderThanItsSize() {
        val res = app.resources
        mapOf(
            MainActivity::class.java to
                res.getDimension(R.dimen.splash_logo_box_size) - 2 * res.getDimension(R.dimen.splash_logo_inner_padding),
            WelcomeActivity::class.java to res.getDimension(R.dimen.logo_max_size_welcome),
            ActivityLanding::class.java to res.getDimension(R.dimen.logo_max_size_landing),
        ).forEach { (screen, maxWidth) ->
            val logo = Robolectric.buildActivity(screen).setup().get().findViewById<ImageView>(R.id.logo)
            val width = (logo.drawable as BitmapDrawable).bitmap.width
            // The range starts at 1, so a zero-width bitmap fails as well as one wider than the
            // limit.
            assertTrue("${screen.simpleName}: $width > $maxWidth", width in 1..maxWidth.toInt())
        }
    }

    @Test
    fun landingButtonFollowsSignInStateAndOpensSignInOrCourses() {
        val controller = Robolectric.buildActivity(ActivityLanding::class.java).setup()
        val button = controller.get().findViewById<Button>(R.id.btnSignIn)
        assertEquals("Sign in", button.text)
        button.performClick()
        assertEquals(AppUrls.SIGN_IN, openedPage())

        SessionManager.setSignedIn(app, true)
        // Pausing and resuming the same instance checks that the label is refreshed on resume from
        // the stored flag, without recreating the screen.
        controller.pause().resume()
        assertEquals("My courses", button.text)
        button.performClick()
        assertEquals(AppUrls.VIDEO_COURSES, openedPage())
    }

    @Test
    fun visitWebsiteOpensHomePage() {
        Robolectric.buildActivity(ActivityLanding::class.java).setup().get()
            .findViewById<Button>(R.id.btnWebsite).performClick()
        assertEquals(AppUrls.HOME, openedPage())
    }

    @Test
    fun webViewLoadsFreshUrlWithoutCacheAndWipesSiteDataOncePerVersion() {
        val cookies = CookieManager.getInstance()
        cookies.setCookie(AppUrls.HOME, "session=old")
        val landing = Robolectric.buildActivity(ActivityLanding::class.java).setup().get()
        WebViewActivity.openTerms(landing)
        val web = shadowOf(startNext()!!.findViewById<WebView>(R.id.webView))
        // \Q and \E quote the URL so its dots and slashes match literally; only the _appfresh
        // parameter with digits may follow.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.matches(Regex("\\Q${AppUrls.TERMS}\\E\\?_appfresh=\\d+")))
        assertEquals(WebCacheHelper.noCacheHeaders, web.lastAdditionalHttpHeaders)
        // The cookie set before the first web view screen opened is gone.
        assertNull(cookies.getCookie(AppUrls.HOME))

        // A later open in the same run must keep this new cookie, so site data is wiped only once
        // and not on every open.
        cookies.setCookie(AppUrls.HOME, "session=new")
        WebViewActivity.openHome(landing)
        startNext()
        assertEquals("session=new", cookies.getCookie(AppUrls.HOME))
    }
}
