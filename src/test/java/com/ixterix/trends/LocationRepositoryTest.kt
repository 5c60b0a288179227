/*
 * Exercises LocationRepository against the Host's location data. A fresh repository needs a
 * refresh, loading clears that need, countries hold their cities, and any location is found by its
 * woeid. Backdating the stored timestamp brings the refresh need back, while a new repository
 * still reads the four countries from the cache.
 */
package com.ixterix.trends

import androidx.preference.PreferenceManager
import com.ixterix.trends.repository.LocationRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationRepositoryTest {
    private val host = Host()

    @After
    fun stop() = host.stop()

    @Test
    fun `countries and worldwide hold their cities, locations are found by woeid, and old ones need a refresh`() {
        val repository = LocationRepository(host.app)
        assertTrue(repository.needsRefresh())
        repository.locationsLoaded(host.locations)
        assertFalse(repository.needsRefresh())

        assertEquals(setOf("Worldwide", "United Kingdom", "Germany", "Canada"), repository.getCountries().map { it.name }.toSet())
        val germany = repository.getLocation(23424829)!!
        // The expected cities keep the order the data gives them, Hamburg before Berlin, rather
        // than being sorted by name.
        assertEquals(listOf("Hamburg", "Berlin"), repository.getCities(germany).map { it.name })
        assertEquals("Berlin", repository.getLocation(638242)!!.name)
        assertTrue(repository.getCities(repository.getLocation(1)!!).isEmpty())

        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
            .putLong("locations_timestamp_en", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit()
        assertTrue(repository.needsRefresh())
        // A second repository still reads the stale cached locations, so reads keep working while
        // a refresh is due.
        assertEquals(4, LocationRepository(host.app).getCountries().size)
    }
}
