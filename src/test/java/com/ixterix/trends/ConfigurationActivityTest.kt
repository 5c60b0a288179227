package com.ixterix.trends

import android.appwidget.AppWidgetManager
import android.content.Intent
import androidx.preference.ListPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigurationActivityTest {
    private val host = Host()

    @After
    fun stop() = host.stop()

    private fun open(action: String? = null) = Robolectric.buildActivity(ConfigurationActivity::class.java,
        Intent(host.app, ConfigurationActivity::class.java).setAction(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42)).setup()

    private fun countries(activity: ConfigurationActivity): List<String> {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container_view) as ConfigurationFragment
        return fragment.findPreference<ListPreference>("pref_country_42")!!.entries.map { it.toString() }
    }

    @Test
    fun `cached locations open the preference screen`() {
        host.app.locationRepository.locationsLoaded(host.locations)
        val activity = open().get()
        assertEquals(listOf("Worldwide", "Canada", "Germany", "United Kingdom"), countries(activity))
    }
}
