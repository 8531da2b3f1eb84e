/*
 * Landing screen that shows the logo and two buttons, both opening pages through WebViewActivity.
 * The first button opens the course page or the sign-in page, chosen by the stored sign-in flag.
 * The second button opens the home page. The first button's label is re-read in onResume, so it
 * follows any change to that flag made while another screen was in front.
 */
package com.lannelio.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton

class ActivityLanding : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyMatchingSystemBars(ContextCompat.getColor(this, R.color.welcome_background))
        setContentView(R.layout.activity_landing)
        // The dimension is turned from pixels back to dp because loadSharpLogo multiplies by
        // density again.
        LogoHelper.loadSharpLogo(
            findViewById(R.id.logo),
            R.drawable.unil,
            resources.getDimension(R.dimen.logo_max_size_landing) / resources.displayMetrics.density,
        )
        setupButtons()
    }

    override fun onResume() {
        super.onResume()
        updateSignInButtonLabel()
    }

    private fun setupButtons() {
        findViewById<MaterialButton>(R.id.btnSignIn).setOnClickListener {
            if (SessionManager.isSignedIn(this)) {
                WebViewActivity.openCourses(this)
            } else {
                WebViewActivity.openSignIn(this)
            }
        }
        findViewById<MaterialButton>(R.id.btnWebsite).setOnClickListener {
            WebViewActivity.openHome(this)
        }
    }

    private fun updateSignInButtonLabel() {
        val signedIn = SessionManager.isSignedIn(this)
        findViewById<MaterialButton>(R.id.btnSignIn).text =
            if (signedIn) getString(R.string.my_courses_button) else getString(R.string.sign_in_button)
    }
}
