/*
 * Stores two boolean flags, welcome completion and sign-in state, in one private SharedPreferences
 * file. Both read false until set, and writes use apply, so they are saved asynchronously.
 */
package com.lannelio.app

import android.content.Context
import android.content.SharedPreferences

object SessionManager {
    private const val PREFS = "campus_prefs"
    private const val KEY_WELCOME_COMPLETED = "welcome_completed"
    private const val KEY_SIGNED_IN = "signed_in"

    fun isWelcomeCompleted(context: Context): Boolean =
        prefs(context).getBoolean(KEY_WELCOME_COMPLETED, false)

    fun setWelcomeCompleted(context: Context) {
        // Only ever sets true; nothing here clears the welcome flag.
        prefs(context).edit().putBoolean(KEY_WELCOME_COMPLETED, true).apply()
    }

    fun isSignedIn(context: Context): Boolean =
        prefs(context).getBoolean(KEY_SIGNED_IN, false)

    fun setSignedIn(context: Context, signedIn: Boolean) {
        prefs(context).edit().putBoolean(KEY_SIGNED_IN, signedIn).apply()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
