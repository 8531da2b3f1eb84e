package com.lannelio.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start command, not a test: runs the app on Robolectric, the phone's stand-in, as a user
 * would: `mvn -q test -Dtest=Launch -Dtaps=btnContinue,btnSignIn`. It starts the manifest's
 * launcher activity, follows each activity started, taps the named views in turn and prints each
 * screen. Surefire's default pattern leaves it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        var activity = follow(start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
        // A missing or empty property gives no taps, and blank entries, such as after a trailing
        // comma, are skipped.
        for (tap in System.getProperty("taps").orEmpty().split(',').filter { it.isNotBlank() }) {
            println("-- tap $tap")
            // An unknown name resolves to id 0, so no view is found and the run stops with an
            // exception.
            activity.findViewById<View>(activity.resources.getIdentifier(tap, "id", app.packageName)).performClick()
            val next = follow(activity)
            // A tap that started nothing is printed again to show its effect; start already
            // printed any new screen.
            if (next === activity) show(activity)
            activity = next
        }
    }

    private fun start(intent: Intent): Activity = startActivity(intent).also { show(it) }

    /** Lets pending work run, the splash delay included, and starts each activity started meanwhile. */
    private fun follow(from: Activity): Activity {
        var activity = from
        while (true) {
            // One second lets delayed posts run, the splash delay included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Loops until an idle starts nothing, then returns the last activity.
            activity = start(shadowOf(activity).nextStartedActivity ?: return activity)
        }
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        fun walk(view: View) {
            if (!view.isShown) return
            // WebView must come before ViewGroup, since it is one.
            when (view) {
                is WebView -> println("  WebView: ${shadowOf(view).lastLoadedUrl}")
                is TextView -> if (view.text.isNotEmpty()) println("  ${view.javaClass.simpleName}: ${view.text}")
                is ViewGroup -> for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
        }
        walk(activity.window.decorView)
    }
}

/** Creates, starts and resumes the activity that [intent] names, as the system would. */
fun startActivity(intent: Intent): Activity {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}
