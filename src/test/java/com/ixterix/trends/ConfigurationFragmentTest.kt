/*
 * Checks ConfigurationFragment's list preferences for widget 42: choosing a country rebuilds the
 * city list and resets only that widget's city, and summaries mirror the stored values. The Host's
 * location data is loaded into the repository when the test is constructed, so open() gets the
 * fragment straight after setup(). Store then reads back what the preferences wrote.
 */
package com.ixterix.trends

import android.appwidget.AppWidgetManager
import android.content.Intent
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.ixterix.trends.api.Trend
import com.ixterix.trends.persistence.Cache
import com.ixterix.trends.persistence.Store
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigurationFragmentTest {
    private val host = Host().apply { app.locationRepository.locationsLoaded(locations) }
    private val store = Store(host.app)

    @After
    fun stop() = host.stop()

    private fun open(appWidgetId: Int = 42): ConfigurationFragment {
        val activity = Robolectric.buildActivity(ConfigurationActivity::class.java,
            Intent(host.app, ConfigurationActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)).setup().get()
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container_view) as ConfigurationFragment
    }

    /**
     * The non-null assertion makes a missing key fail the test at lookup rather than at a later
     * assertion.
     */
    private fun ConfigurationFragment.list(key: String) = findPreference<ListPreference>(key)!!

    @Test
    fun `a country lists all cities and its cities by name, and resets the city of this widget only`() {
        // Country and city are preset to other values so that the test can see the city reset when
        // the country changes.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
            .putString("pref_country_42", "23424975").putString("pref_city_42", "44418").commit()
        val fragment = open()
        // host.choose calls the change listener before setting the value, as the dialog does, so
        // the fragment's listener runs.
        host.choose(fragment.list("pref_country_42"), "23424829")

        val city = fragment.list("pref_city_42")
        assertEquals(listOf("All cities", "Berlin", "Hamburg"), city.entries.map { it.toString() })
        // The first entry value, 1, belongs to All cities, which is the city id Store reports
        // after the reset.
        assertEquals(listOf("1", "638242", "656958"), city.entryValues.map { it.toString() })
        assertEquals("Germany" to "All cities", fragment.list("pref_country_42").summary to city.summary)
        assertEquals("23424829" to "1", store.getCountryId(42) to store.getCityId(42))
        // Widget 43 was never configured, so it keeps the default country id 1.
        assertEquals("1", store.getCountryId(43))
    }

    @Test
    fun `summaries show the stored choices, and refresh only with cached trends`() {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("pref_country_42", "23424975")
            .putString("pref_city_42", "28218").putString("pref_background_opacity_42", "50").commit()
        val fragment = open()
        assertEquals(listOf("United Kingdom", "Manchester", "50%"),
            listOf("pref_country_42", "pref_city_42", "pref_background_opacity_42").map { fragment.list(it).summary.toString() })
        // With no cached trends for widget 42 the refresh preference is absent. It appears once
        // Cache holds trends and a new fragment is opened.
        assertNull(fragment.findPreference<Preference>("pref_refresh"))

        Cache(host.app).putTrends(42, listOf(Trend("#Cached", "https://example.org")))
        assertNotNull(open().findPreference<Preference>("pref_refresh"))
    }
}
