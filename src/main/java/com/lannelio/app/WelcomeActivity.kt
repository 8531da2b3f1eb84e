/*
 * Welcome screen shown before ActivityLanding. It sets the bar colour and layout, links two
 * phrases in the terms text to the privacy and terms pages of WebViewActivity, and loads the logo.
 * Continue records completion through SessionManager, then opens the landing screen and finishes
 * this one.
 */
package com.lannelio.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton

class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyMatchingSystemBars(ContextCompat.getColor(this, R.color.welcome_background))
        setContentView(R.layout.activity_welcome)

        setupTermsLinks()
        setupContinueButton()
        loadLogo(R.id.logo, R.dimen.logo_max_size_welcome)
    }

    /**
     * The dimension is read in pixels and divided by density, so 96 px at density 2.0 passes 48.
     */
    private fun loadLogo(viewId: Int, sizeDimen: Int) {
        LogoHelper.loadSharpLogo(
            findViewById<ImageView>(viewId),
            R.drawable.unil,
            resources.getDimension(sizeDimen) / resources.displayMetrics.density
        )
    }

    /**
     * Only the first case-sensitive occurrence of each phrase is linked; if either phrase is
     * absent the text is shown with no links at all.
     */
    private fun setupTermsLinks() {
        val textView = findViewById<TextView>(R.id.txtTerms)
        val text = getString(R.string.welcome_terms_text)
        val spannable = SpannableString(text)
        val privacyPhrase = "privacy policy"
        val termsPhrase = "terms of use"
        val privacyStart = text.indexOf(privacyPhrase)
        val privacyEnd = privacyStart + privacyPhrase.length
        val termsStart = text.indexOf(termsPhrase)
        val termsEnd = termsStart + termsPhrase.length

        val linkColor = Color.parseColor("#3553D8")

        // The ends computed above are meaningless when a start is -1, so both phrases must be
        // found before any span is set.
        if (privacyStart < 0 || termsStart < 0) {
            textView.text = text
            return
        }

        // Each span opens its page with this activity as the context.
        spannable.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.openPrivacy(this@WelcomeActivity)
                }
            },
            privacyStart,
            privacyEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.openTerms(this@WelcomeActivity)
                }
            },
            termsStart,
            termsEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(ForegroundColorSpan(linkColor), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(linkColor), termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(UnderlineSpan(), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(UnderlineSpan(), termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        textView.text = spannable
        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan handlers.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupContinueButton() {
        findViewById<MaterialButton>(R.id.btnContinue).setOnClickListener {
            // Completion is saved before navigating, so it is stored even though this activity
            // finishes right after.
            SessionManager.setWelcomeCompleted(this)
            goToLanding()
        }
    }

    private fun goToLanding() {
        startActivity(Intent(this, ActivityLanding::class.java))
        // Finishing removes the welcome screen from the back stack, so Back from the landing
        // screen does not return here.
        finish()
    }
}
