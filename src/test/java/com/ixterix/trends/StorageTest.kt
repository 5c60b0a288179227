/*
 * Tests Store, Cache and both serializers on the app's default shared preferences. Store falls
 * back to per-widget defaults and derives the woeid from the city or the country. Cache keys
 * trends by the widget's country, so widgets with the same place share trends, and it keys
 * locations by language. The After hook resets the default locale to US, because one test switches
 * it to Germany.
 */
package com.ixterix.trends

import androidx.preference.PreferenceManager
import com.ixterix.trends.api.Trend
import com.ixterix.trends.persistence.Cache
import com.ixterix.trends.persistence.Serializer
import com.ixterix.trends.persistence.Store
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private val host = Host()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(host.app)
    private val store = Store(host.app)
    private val cache = Cache(host.app)
    private val trends = listOf(Trend("#One", "https://example.org/1"), Trend("Two", "https://example.org/2"))

    @After
    fun stop() {
        host.stop()
        Locale.setDefault(Locale.US)
    }

    @Test
    fun `store gives defaults, the city as woeid when one is chosen, and a token only with both parts`() {
        // Widget 7 has no settings, so country, city and woeid all default to 1 and background
        // opacity defaults to 100.
        assertEquals(listOf("1", "1", "1", "100"), listOf(store.getCountryId(7), store.getCityId(7), store.getWoeid(7), store.getBackgroundOpacity(7)))
        preferences.edit().putString("pref_country_7", "23424829").commit()
        // With only a country set, the woeid is the country. Once a city is set, it takes over.
        assertEquals("23424829", store.getWoeid(7))
        preferences.edit().putString("pref_city_7", "638242").commit()
        assertEquals("638242", store.getWoeid(7))

        preferences.edit().putString("access_token", "token").commit()
        // A token without its secret yields no token at all.
        assertNull(store.authToken)
        preferences.edit().putString("access_token_secret", "secret").commit()
        assertNotNull(store.authToken)
    }

    @Test
    fun `cache shares trends between widgets of a place, keeps their time, and keeps locations per language`() {
        assertTrue(cache.getTrends(1).isEmpty())
        assertEquals(0, cache.getTrendsTimestamp(1))
        // Widgets 1 and 2 share country 23424829, so trends put for widget 1 are read through
        // widget 2. Widget 3 keeps the default country and finds none.
        preferences.edit().putString("pref_country_1", "23424829").putString("pref_country_2", "23424829").commit()
        cache.putTrends(1, trends)
        assertEquals(trends.map { it.name }, cache.getTrends(2).map { it.name })
        assertTrue(cache.getTrendsTimestamp(2) > 0)
        assertTrue(cache.getTrends(3).isEmpty())
        // Removing through widget 2 clears the shared entry for widget 1 as well, yet the
        // timestamp stays.
        cache.removeTrends(2)
        assertTrue(cache.getTrends(1).isEmpty())
        assertTrue(cache.getTrendsTimestamp(1) > 0)

        cache.putLocations(host.locations)
        assertEquals(host.locations, cache.getLocations())
        // Locations are keyed by language, so under German the English cache reads empty and its
        // timestamp reads 0.
        Locale.setDefault(Locale.GERMANY)
        assertTrue(cache.getLocations().isEmpty())
        assertEquals(0, cache.getLocationsTimestamp())
    }

    @Test
    fun `both serializers round-trip trends and locations`() {
        // Serializer.get() and Serializer.Kotlinx are both checked. Trends are compared by name
        // and url, and locations by equality.
        for (serializer in listOf(Serializer.get(), Serializer.Kotlinx)) {
            val trend = serializer.deserializeTrend(serializer.serializeTrend(trends[0]))
            assertEquals(trends[0].name to trends[0].url, trend.name to trend.url)
            assertEquals(trends.map { it.url }, serializer.deserializeTrends(serializer.serializeTrends(trends)).map { it.url })
            assertEquals(host.locations, serializer.deserializeLocations(serializer.serializeLocations(host.locations)))
        }
    }
}
