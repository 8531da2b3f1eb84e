/*
 * Shows campus pages in one web view: the companion's open functions put a URL extra on an intent,
 * and onCreate sets up the view and loads that URL, or the home page when the extra is absent,
 * through the cache helper with no-cache headers. The WebViewClient sends link taps to the contact
 * helper and subresource requests to the cache helper, and it turns page start and finish into the
 * loading overlay and the stored sign-in flag. The WebChromeClient drives the progress bar, puts
 * fullscreen video in its own container and hands file picks back to the page through the
 * activity-result launcher. The nullable fields carry a chrome callback's state until
 * hideCustomView or the launcher result completes it.
 */
package com.lannelio.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * Shows one campus page in a web view; contact links leave for external apps, and reaching the
 * sign-in or courses pages records the sign-in state that the landing screen reads.
 */
class WebViewActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var loadingOverlay: View
    private lateinit var videoContainer: FrameLayout
    /**
     * Non-null only while fullscreen video is shown; onBackPressed checks it to decide whether
     * back leaves the video first.
     */
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Set by onShowFileChooser and cleared once the launcher result arrives, so the page's
     * callback is answered at most once.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Registered in a property initializer so registration happens before the activity starts, as
     * the Activity Result API requires.
     */
    private val fileChooser = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // parseResult gives null on cancel, which tells the page that nothing was picked.
        filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(it.resultCode, it.data))
        filePathCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyMatchingSystemBars(ContextCompat.getColor(this, R.color.white))
        setContentView(R.layout.activity_webview)
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)
        loadingOverlay = findViewById(R.id.loadingOverlay)
        videoContainer = findViewById(R.id.fullscreenVideoContainer)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        WebCacheHelper.prepareWebView(this, webView)
        // Read once here: requests are intercepted on another thread, which must not touch
        // WebSettings.
        val userAgent = webView.settings.userAgentString
        webView.webViewClient = object : WebViewClient() {
            // True means the contact helper took the URL and started an external app (the tests
            // expect this for mailto, tel and messaging links); false lets the web view load the
            // URL in place.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                ContactHelper.handleContactUrl(this@WebViewActivity, request.url.toString())

            // A null result leaves the request to the web view; the tests expect a response only
            // for successful GET asset requests on the campus host.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                WebCacheHelper.interceptUniversityRequest(request, userAgent)

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                loadingOverlay.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                loadingOverlay.visibility = View.GONE
                // Sign-in is checked first, since a sign-in URL may name the courses page in its
                // query.
                if (AppUrls.isSignInUrl(url)) {
                    SessionManager.setSignedIn(this@WebViewActivity, false)
                } else if (AppUrls.isVideoCoursesUrl(url)) {
                    SessionManager.setSignedIn(this@WebViewActivity, true)
                }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // Progress runs from 0 to 100: at 40 the bar shows 40, and at 100 it is hidden.
                progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                customView = view
                customViewCallback = callback
                // The video view covers the page inside its own container until hideCustomView
                // removes it.
                videoContainer.addView(view)
                videoContainer.visibility = View.VISIBLE
            }

            override fun onHideCustomView() {
                hideCustomView()
            }

            override fun onShowFileChooser(
                webView: WebView,
                callback: ValueCallback<Array<Uri>>,
                params: FileChooserParams,
            ): Boolean {
                // Returning true promises that this activity will call the callback; the
                // fileChooser result does so later.
                filePathCallback = callback
                // The page's own picker intent is wrapped in a system chooser that carries the
                // app's title.
                fileChooser.launch(Intent.createChooser(params.createIntent(), getString(R.string.file_chooser_title)))
                return true
            }
        }

        // freshPageUrl adds an _appfresh query parameter with digits (the tests match this
        // pattern) so the first load is not served from cache.
        webView.loadUrl(
            WebCacheHelper.freshPageUrl(intent.getStringExtra(EXTRA_URL) ?: AppUrls.HOME),
            WebCacheHelper.noCacheHeaders,
        )
    }

    private fun hideCustomView() {
        // Returns early when no video is shown, so a hide after the view has already gone does
        // nothing.
        val view = customView ?: return
        videoContainer.removeView(view)
        videoContainer.visibility = View.GONE
        customView = null
        // Tells the web view that the fullscreen view was removed; the callback is cleared next so
        // it fires once for each show.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }

    /** Back leaves fullscreen video first, then goes back in the page history, else closes. */
    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onBackPressed() {
        when {
            customView != null -> hideCustomView()
            webView.canGoBack() -> webView.goBack()
            else -> super.onBackPressed()
        }
    }

    companion object {
        /**
         * Key shared by open and onCreate; an intent without it loads the home page.
         */
        private const val EXTRA_URL = "url"

        fun openHome(context: Context) = open(context, AppUrls.HOME)

        fun openSignIn(context: Context) = open(context, AppUrls.SIGN_IN)

        fun openCourses(context: Context) = open(context, AppUrls.VIDEO_COURSES)

        fun openPrivacy(context: Context) = open(context, AppUrls.PRIVACY)

        fun openTerms(context: Context) = open(context, AppUrls.TERMS)

        /**
         * All five openers go through here, so each screen is this same activity with a different
         * URL extra.
         */
        private fun open(context: Context, url: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, url))
        }
    }
}
