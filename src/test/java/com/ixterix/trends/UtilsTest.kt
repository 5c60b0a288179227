/*
 * Tests the shared helpers. initializeSession restores a session from the stored token and returns
 * whether one exists, getErrorMessage picks a text by the cause of a TwitterException, and
 * getLanguage maps the default locale to de or en. Session and locale are global, so the After
 * hook clears the session and puts the locale back to US.
 */
package com.ixterix.trends

import com.ixterix.trends.persistence.Store
import com.ixterix.trends.util.getErrorMessage
import com.ixterix.trends.util.getLanguage
import com.ixterix.trends.util.initializeSession
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import java.net.ConnectException
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        TwitterCore.getInstance().sessionManager.activeSession = null
        Locale.setDefault(Locale.US)
    }

    @Test
    fun `a session is restored from the stored token, and there is none without one`() {
        // The session is cleared here too, so a session left by an earlier test cannot make the
        // first check pass.
        TwitterCore.getInstance().sessionManager.activeSession = null
        assertFalse(initializeSession(app))
        Store(app).setAuthToken(TwitterAuthToken("token", "secret"))
        assertTrue(initializeSession(app))
        assertEquals("token", TwitterCore.getInstance().sessionManager.activeSession.authToken.token)
    }

    @Test
    fun `errors have texts by their cause, and the language is German or English`() {
        // A ConnectException cause maps to the connection error text, and another cause such as
        // IllegalStateException maps to the unknown error text.
        assertEquals(app.getString(R.string.connection_error), getErrorMessage(app, TwitterException("failed", ConnectException())))
        assertEquals(app.getString(R.string.unknown_error), getErrorMessage(app, TwitterException("failed", IllegalStateException())))
        Locale.setDefault(Locale.GERMANY)
        assertEquals("de", getLanguage())
        Locale.setDefault(Locale.FRANCE)
        // French falls back to English.
        assertEquals("en", getLanguage())
    }
}
