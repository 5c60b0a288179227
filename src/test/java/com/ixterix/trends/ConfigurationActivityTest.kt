package com.ixterix.trends

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import com.ixterix.trends.widget.WidgetProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigurationActivityTest {
    private val host = Host()

    @After
    fun stop() = host.stop()

    /**
     * The intent carries widget id 42, the id that every preference key in these tests ends with,
     * such as pref_country_42.
     */
    private fun build() = Robolectric.buildActivity(ConfigurationActivity::class.java,
        Intent(host.app, ConfigurationActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42))

    private fun fragment(activity: ConfigurationActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container_view) as ConfigurationFragment?

    @Test
    fun `cached locations open the preference screen`() {
        // Filling the repository first lets the activity show the fragment during setup() without
        // waiting on the server.
        host.app.locationRepository.locationsLoaded(host.locations)
        val activity = build().setup().get()
        val countries = fragment(activity)!!.findPreference<ListPreference>("pref_country_42")!!
        // The expected order puts Worldwide first and then the countries alphabetically, as the
        // Host's location data yields them.
        assertEquals(listOf("Worldwide", "Canada", "Germany", "United Kingdom"), countries.entries.map { it.toString() })
    }

    @Test
    fun `stale locations show progress, then the preferences`() {
        host.signIn()
        host.app.locationRepository.locationsLoaded(host.locations)
        // Backdating the English locations timestamp by 4 × 24 × 3600 × 1000 = 345,600,000 ms
        // (four days) makes the cached locations stale, so the activity loads them again using the
        // token that signIn stored.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
            .putLong("locations_timestamp_en", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit()
        val controller = build().create()
        // Only create() has run, so the progress view is expected to be visible before any
        // fragment exists.
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.progress).visibility)
        controller.start().resume()
        // waitFor idles the main looper and polls, because the locations answer arrives on another
        // thread.
        host.waitFor { fragment(controller.get()) != null }
        assertEquals(View.GONE, controller.get().findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun `the button closes the screen, whose stop asks for an instant update after a change of place or refresh`() {
        host.app.locationRepository.locationsLoaded(host.locations)
        host.placeWidget()
        fun closeAfter(change: (ConfigurationActivity) -> Unit): Boolean {
            val controller = build().setup()
            change(controller.get())
            controller.get().findViewById<View>(R.id.fab).performClick()
            assertTrue(controller.get().isFinishing)
            controller.pause().stop()
            // The update broadcast is sent when the activity stops, so the last broadcast is read
            // only after pause().stop().
            val update = shadowOf(host.app).broadcastIntents.last()
            assertEquals(42, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)!!.single())
            return update.getBooleanExtra(WidgetProvider.EXTRA_INSTANT_UPDATE, false)
        }
        // No change and an opacity change give a plain update, while a new country or refresh()
        // ask for an instant one.
        assertFalse(closeAfter { })
        assertFalse(closeAfter { host.choose(fragment(it)!!.findPreference("pref_background_opacity_42")!!, "50") })
        assertTrue(closeAfter { host.choose(fragment(it)!!.findPreference("pref_country_42")!!, "23424829") })
        assertTrue(closeAfter { it.refresh() })
    }
}
