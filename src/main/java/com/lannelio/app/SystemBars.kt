package com.lannelio.app

import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Lays the window out edge to edge and colors the status and navigation bars to match
 * the screen background, with dark bar icons.
 */
fun AppCompatActivity.applyMatchingSystemBars(backgroundColor: Int) {
    // Content draws behind the bars, so layouts must handle insets themselves.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = backgroundColor
    window.navigationBarColor = backgroundColor
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Stops the system from adding a scrim that would hide the matching color; available from
        // API 29.
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = false
    }
    val controller = WindowInsetsControllerCompat(window, window.decorView)
    // Dark icons assume a light background color.
    controller.isAppearanceLightStatusBars = true
    controller.isAppearanceLightNavigationBars = true
}
