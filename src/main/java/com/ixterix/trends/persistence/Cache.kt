/*
 * Caches trend lists per location and the location list per language in the default shared
 * preferences, each stored as JSON next to a write timestamp. Trend keys use the woeid that Store
 * derives from a widget's settings, so widgets with the same location share one entry, and
 * changing a widget's location points it at another key. All conversion goes through the
 * serializer from Serializer.get.
 */
package com.ixterix.trends.persistence

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.ixterix.trends.api.Location
import com.ixterix.trends.api.Trend
import com.ixterix.trends.util.getLanguage

class Cache(private val context: Context) {

    private val store: Store = Store(context)
    private val serializer: Serializer = Serializer.get()
    private val preferences
        get() = PreferenceManager.getDefaultSharedPreferences(context)

    fun getTrends(appWidgetId: Int): List<Trend> {
        val woeid = store.getWoeid(appWidgetId)
        val key = "${KEY_TRENDS}_$woeid"
        // A missing key reads as an empty JSON array, which gives an empty list.
        val json = preferences.getString(key, "[]") ?: "[]"
        return serializer.deserializeTrends(json)
    }

    fun putTrends(appWidgetId: Int, trends: List<Trend>) {
        val woeid = store.getWoeid(appWidgetId)

        preferences.edit {
            putString("${KEY_TRENDS}_$woeid", serializer.serializeTrends(trends))
            putLong("${KEY_TRENDS_TIMESTAMP}_$woeid", System.currentTimeMillis())
        }
    }

    /**
     * Only the list is removed; the timestamp key stays, so getTrendsTimestamp still reports the
     * last write.
     */
    fun removeTrends(appWidgetId: Int) {
        val woeid = store.getWoeid(appWidgetId)
        preferences.edit {
            remove("${KEY_TRENDS}_$woeid")
        }
    }

    fun getTrendsTimestamp(appWidgetId: Int): Long {
        val woeid = store.getWoeid(appWidgetId)
        // Returns 0 when nothing was ever written for this woeid.
        return preferences.getLong("${KEY_TRENDS_TIMESTAMP}_$woeid", 0)
    }

    fun getLocations(): List<Location> {
        val json = preferences.getString("${KEY_LOCATIONS_RESPONSE}_${getLanguage()}", "[]") ?: "[]"
        return serializer.deserializeLocations(json)
    }

    fun putLocations(locations: List<Location>) {
        preferences.edit {
            putString("${KEY_LOCATIONS_RESPONSE}_${getLanguage()}", serializer.serializeLocations(locations))
            putLong(
                "${KEY_LOCATIONS_TIMESTAMP}_${getLanguage()}",
                System.currentTimeMillis()
            )
        }
    }

    fun getLocationsTimestamp() = preferences.getLong("${KEY_LOCATIONS_TIMESTAMP}_${getLanguage()}", 0)

    companion object {
        private const val KEY_TRENDS = "trends"
        private const val KEY_TRENDS_TIMESTAMP = "trends_timestamp"
        private const val KEY_LOCATIONS_RESPONSE = "locations_response"
        private const val KEY_LOCATIONS_TIMESTAMP = "locations_timestamp"
    }
}
