/*
 * Reads and writes per-widget settings and the saved access token in the default shared
 * preferences. Each widget setting is stored under a resource-defined key suffixed with the widget
 * id and falls back to a resource default when unset. getWoeid turns the city and country settings
 * into the location id that Cache keys on.
 */
package com.ixterix.trends.persistence

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.ixterix.trends.R
import com.twitter.sdk.android.core.TwitterAuthToken

class Store(private val context: Context) {

    private val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(context)

    val authToken: TwitterAuthToken?
        get() {
            val token = preferences.getString(KEY_ACCESS_TOKEN, null)
            val secret = preferences.getString(KEY_ACCESS_TOKEN_SECRET, null)
            // Both parts must be present; if either is missing the token counts as absent.
            token ?: return null
            secret ?: return null
            return TwitterAuthToken(token, secret)
        }

    fun setAuthToken(token: TwitterAuthToken) {
        preferences.edit().apply {
            putString(KEY_ACCESS_TOKEN, token.token)
            putString(KEY_ACCESS_TOKEN_SECRET, token.secret)
            // apply makes the values visible to later reads in this process at once and writes
            // them to disk in the background.
            apply()
        }
    }

    fun getCountryId(appWidgetId: Int): String =
            preferences.getString("${context.getString(R.string.pref_country_key)}_$appWidgetId", null)
                    ?: context.getString(R.string.pref_country_default)

    fun getCityId(appWidgetId: Int): String =
            preferences.getString("${context.getString(R.string.pref_city_key)}_$appWidgetId", null)
                    ?: context.getString(R.string.pref_city_default)

    fun getWoeid(appWidgetId: Int): String {
        val cityId = getCityId(appWidgetId)
        // A city left at its default means no city was chosen, so the country id is used; a widget
        // with only a country set returns that country's id.
        return if (cityId == context.getString(R.string.pref_city_default)) {
            getCountryId(appWidgetId)
        } else {
            cityId
        }
    }

    fun getBackgroundOpacity(appWidgetId: Int): String =
        preferences.getString("${context.getString(R.string.pref_background_opacity_key)}_$appWidgetId", null)
            ?: context.getString(R.string.pref_background_opacity_default)

    /**
     * Only widget settings are removed; the token and any Cache entries for the widget's location
     * stay.
     */
    fun delete(appWidgetId: Int) {
        preferences.edit().apply {
            remove("${context.getString(R.string.pref_country_key)}_$appWidgetId")
            remove("${context.getString(R.string.pref_city_key)}_$appWidgetId")
            remove("${context.getString(R.string.pref_background_opacity_key)}_$appWidgetId")
            apply()
        }
    }

    companion object {
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_ACCESS_TOKEN_SECRET = "access_token_secret"
    }
}
