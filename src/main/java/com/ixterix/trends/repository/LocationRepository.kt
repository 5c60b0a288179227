/*
 * Groups the available trend locations into countries, each mapped to its cities. The map is
 * filled from the persistent cache on construction and replaced whenever locationsLoaded stores a
 * fresh list. Lookups and needsRefresh read only this in-memory map plus the cache timestamp.
 */
package com.ixterix.trends.repository

import android.content.Context
import com.ixterix.trends.api.Location
import com.ixterix.trends.api.PlaceType
import com.ixterix.trends.persistence.Cache

class LocationRepository(context: Context) {

    private val cache = Cache(context)

    /**
     * Keys include the worldwide entry alongside countries; each value lists the cities whose
     * parentid equals that key's woeid.
     */
    private val countryToCities = mutableMapOf<Location, List<Location>>()

    init {
        val locations = cache.getLocations()
        if (locations.isNotEmpty()) {
            updateLocations(locations)
        }
    }

    fun getCountries(): Set<Location> = countryToCities.keys

    fun locationsLoaded(locations: List<Location>) {
        cache.putLocations(locations)
        updateLocations(locations)
    }

    fun updateLocations(locations: List<Location>) {
        val countries = locations
            .filter { it.placeType.code == PlaceType.CODE_COUNTRY || it.placeType.code == PlaceType.CODE_WORLDWIDE }
        val cities = locations
            .filter { it.placeType.code == PlaceType.CODE_CITY }

        // Clearing first makes each call a full replacement; cities whose parent is missing from
        // the list are dropped.
        countryToCities.clear()
        countries.forEach { country ->
            countryToCities.put(country, cities.filter { it.parentid == country.woeid })
        }
    }

    fun getLocation(woeid: Long): Location? {
        return countryToCities.keys.find { it.woeid == woeid }
            ?: countryToCities.values.flatten().find { it.woeid == woeid }
    }

    fun getCities(country: Location): List<Location> {
        // getValue throws NoSuchElementException for a location that is not a key.
        return countryToCities.getValue(country)
    }

    fun needsRefresh(): Boolean {
        return if (countryToCities.isEmpty())
            true
        else
            cache.getLocationsTimestamp() < System.currentTimeMillis() - THREE_DAYS
    }

    private companion object {

        private const val THREE_DAYS = 3 * 24 * 60 * 60 * 1000
    }
}
