/*
 * Twitter client helpers: choosing the API language from the device locale, turning a
 * TwitterException into display text, and restoring a session from the stored auth token.
 */
@file:JvmName("Utils")

package com.ixterix.trends.util

import android.content.Context
import com.ixterix.trends.R
import com.ixterix.trends.persistence.Store
import com.twitter.sdk.android.core.TwitterApiException
import com.twitter.sdk.android.core.TwitterAuthException
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

fun getLanguage(): String {
    val locale = Locale.getDefault()
    val language = locale.language
    // Only German passes through; any other locale, such as "fr", yields "en".
    return if (language == "de") language else "en"
}

fun getErrorMessage(context: Context, twitterException: TwitterException): String? {
    // Auth and API errors carry their own text, which may be null; other exceptions are sorted by
    // cause, with network failures giving the connection error string and everything else the
    // unknown error.
    return when (twitterException) {
        is TwitterAuthException -> twitterException.message
        is TwitterApiException -> twitterException.errorMessage
        else -> context.getString(
            if (twitterException.cause is UnknownHostException || twitterException.cause is SocketTimeoutException
                || twitterException.cause is ConnectException
            )
                R.string.connection_error
            else
                R.string.unknown_error)
    }
}

fun initializeSession(context: Context): Boolean {
    val sessionManager = TwitterCore.getInstance().sessionManager
    val activeSession = sessionManager.activeSession

    // An existing session is reused; otherwise one is built from the stored token alone, and false
    // means no token is stored, so the caller must offer sign-in.
    if (activeSession != null) {
        return true
    } else {
        val authToken = Store(context).authToken
        return if (authToken != null) {
            val session = TwitterSession(authToken, 0, null)
            TwitterCore.getInstance().sessionManager.setActiveSession(session)
            true
        } else {
            false
        }
    }
}
