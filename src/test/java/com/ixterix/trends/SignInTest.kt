/*
 * Covers the sign-in paths of ConfigurationActivity for widget 42. The sign-in action stores the
 * server's token and shows countries, a missing token shows a cancel message, a refused stored
 * token leads to a fresh sign-in, and a stopped server shows the connection error. host is a var
 * so that a test can replace it with a Host built without a sign-in token, and the After hook
 * stops whichever one is current.
 */
package com.ixterix.trends

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import androidx.preference.ListPreference
import com.ixterix.trends.persistence.Store
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private var host = Host()

    @After
    fun stop() = host.stop()

    /**
     * A null action opens the screen normally, while ACTION_SIGN_IN_WITH_TWITTER starts sign-in
     * first.
     */
    private fun open(action: String?) = Robolectric.buildActivity(ConfigurationActivity::class.java,
        Intent(host.app, ConfigurationActivity::class.java).setAction(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42)).setup().get()

    private fun countries(activity: ConfigurationActivity): List<String>? {
        // The safe cast gives null while the fragment is not shown yet, which is the condition
        // waitFor polls on.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container_view) as? ConfigurationFragment
        return fragment?.findPreference<ListPreference>("pref_country_42")?.entries?.map { it.toString() }
    }

    /**
     * Pairs the message text with whether the retry view is visible.
     */
    private fun message(activity: ConfigurationActivity): Pair<String, Boolean> =
        activity.findViewById<android.widget.TextView>(R.id.message).text.toString() to
            (activity.findViewById<View>(R.id.retry).visibility == View.VISIBLE)

    @Test
    fun `signing in stores the token, loads the locations and shows the preferences`() {
        val activity = open(ConfigurationActivity.ACTION_SIGN_IN_WITH_TWITTER)
        host.waitFor { countries(activity) != null }
        assertEquals(host.server.token, Store(host.app).authToken!!.token)
        assertEquals(listOf("Worldwide", "Canada", "Germany", "United Kingdom"), countries(activity))
    }

    @Test
    fun `a failed sign-in shows its message and retry`() {
        // The default host is stopped first so that its server does not keep running after it is
        // replaced.
        host.stop()
        host = Host(signInToken = false)
        val activity = open(ConfigurationActivity.ACTION_SIGN_IN_WITH_TWITTER)
        assertEquals("Sign-in was cancelled." to true, message(activity))
    }

    @Test
    fun `a refused token while loading leads to sign-in again`() {
        // The server refuses the token "expired", so after a fresh sign-in the server's own token
        // is expected in Store.
        host.signIn("expired")
        val activity = open(null)
        host.waitFor { countries(activity) != null }
        assertEquals(host.server.token, Store(host.app).authToken!!.token)
    }

    @Test
    fun `a stopped server shows the connection error and retry`() {
        host.signIn()
        host.stop()
        val activity = open(null)
        // Waits until the retry view turns visible, because the failure arrives from another
        // thread.
        host.waitFor { message(activity).second }
        assertEquals(host.app.getString(R.string.connection_error) to true, message(activity))
    }
}
