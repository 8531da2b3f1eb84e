/*
 * Entry screen that keeps the system splash up until a short timer fires. It then opens
 * ActivityLanding if welcome was completed earlier, or WelcomeActivity otherwise, and finishes
 * itself. The keepSystemSplash flag, read by the splash condition and cleared by the delayed
 * callback, decides when the splash leaves.
 */
package com.lannelio.app

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

class MainActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())
    private var keepSystemSplash = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen runs before super.onCreate so the splash takes over from the launch
        // theme.
        val splash = installSplashScreen()
        splash.setKeepOnScreenCondition { keepSystemSplash }
        super.onCreate(savedInstanceState)
        applyMatchingSystemBars(ContextCompat.getColor(this, R.color.splash_background))
        setContentView(R.layout.activity_main)

        // The logo width is the box size minus the padding on both sides, in dp, because
        // loadSharpLogo converts back to pixels.
        val density = resources.displayMetrics.density
        val boxPx = resources.getDimension(R.dimen.splash_logo_box_size)
        val paddingPx = resources.getDimension(R.dimen.splash_logo_inner_padding)
        val boxDp = boxPx / density
        val paddingDp = paddingPx / density
        LogoHelper.loadSharpLogo(
            findViewById(R.id.logo),
            R.drawable.unil,
            maxWidthDp = boxDp - paddingDp * 2f,
        )

        handler.postDelayed({
            keepSystemSplash = false
            val next = if (SessionManager.isWelcomeCompleted(this)) {
                Intent(this, ActivityLanding::class.java)
            } else {
                Intent(this, WelcomeActivity::class.java)
            }
            startActivity(next)
            finish()
        }, SPLASH_DURATION_MS)
    }

    override fun onDestroy() {
        // Drops the pending navigation so a destroyed activity does not start the next screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        private const val SPLASH_DURATION_MS = 600L
    }
}
