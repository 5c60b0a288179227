/*
 * Builds the per-widget settings screen, with country, city, refresh and background opacity
 * preferences loaded from XML. onCreatePreferences runs inside super.onCreate, so it fills the
 * country list and attaches the change listeners first. onCreate then suffixes each preference key
 * with the widget id, drops the refresh entry when nothing is cached, and writes the stored values
 * into the summaries. Choosing a country rebuilds the city list and resets the city to the
 * all-cities entry. The location repository is shared through the application object.
 */
package com.ixterix.trends

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.ixterix.trends.api.PlaceType
import com.ixterix.trends.persistence.Cache
import com.ixterix.trends.persistence.Store
import com.ixterix.trends.repository.LocationRepository

class ConfigurationFragment : PreferenceFragmentCompat() {

    /**
     * Read from the fragment arguments in onCreate; it stays zero until then.
     */
    private var appWidgetId = 0
    private lateinit var store: Store
    private lateinit var cache: Cache
    private lateinit var locationRepository: LocationRepository
    private var countryPreference: ListPreference? = null
    private var cityPreference: ListPreference? = null
    private var backgroundPreference: ListPreference? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)

        locationRepository = (requireContext().applicationContext as TrendsApplication).locationRepository
        countryPreference = findPreference(getString(R.string.pref_country_key))
        // The location whose place type code equals CODE_WORLDWIDE sorts first; all others sort
        // by name.
        val countries = locationRepository.getCountries().sortedWith(Comparator { location1, location2 ->
            when {
                // put worldwide at top
                PlaceType.CODE_WORLDWIDE == location1.placeType.code -> -1
                PlaceType.CODE_WORLDWIDE == location2.placeType.code -> 1
                else -> location1.name.compareTo(location2.name)
            }
        })
        countryPreference?.apply {
            entries = countries.map { it.name }.toTypedArray()
            // Entries show location names, but the stored values are woeids as strings, which
            // updateCountryPreference parses back with toLong.
            entryValues = countries.map { it.woeid.toString() }.toTypedArray()
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, value ->
                updateCountryPreference(value as String)
                // The old city does not belong to the new country, so the city falls back to the
                // all-cities value before its summary is redrawn.
                cityPreference?.value = DEFAULT_CITY_ID
                updateCityPreference(DEFAULT_CITY_ID)
                true
            }
        }
        cityPreference = findPreference<ListPreference>(getString(R.string.pref_city_key))?.apply {
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, value ->
                updateCityPreference(value as String)
                true
            }
        }
        findPreference<Preference>(getString(R.string.pref_refresh_key))?.setOnPreferenceClickListener {
            (requireActivity() as ConfigurationActivity).refresh()
            true
        }
        backgroundPreference = findPreference<ListPreference>(getString(R.string.pref_background_opacity_key))?.apply {
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, value ->
                updateBackgroundPreference(value as String)
                true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appWidgetId = requireArguments().getInt(ARG_APP_WIDGET_ID)
        store = Store(requireContext())
        cache = Cache(requireContext())

        // Suffixing each key with the widget id gives every widget its own stored values; for
        // example, widget 7 uses the country key plus "_7". This works because super.onCreate has
        // already run onCreatePreferences and set these fields.
        countryPreference?.key = getString(R.string.pref_country_key) + "_" + appWidgetId
        cityPreference?.key = getString(R.string.pref_city_key) + "_" + appWidgetId
        backgroundPreference?.key = getString(R.string.pref_background_opacity_key) + "_" + appWidgetId

        // if the cache doesn't contain a trend for this widget the button is not available
        if (cache.getTrends(appWidgetId).isEmpty()) {
            preferenceScreen.removePreferenceRecursively(getString(R.string.pref_refresh_key))
        }
        initializeSummaries()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the listeners, which capture this fragment, when its view goes away.
        countryPreference?.setOnPreferenceChangeListener(null)
        cityPreference?.setOnPreferenceChangeListener(null)
        backgroundPreference?.setOnPreferenceChangeListener(null)
    }

    /**
     * The order matters: updateCountryPreference fills the city entries that updateCityPreference
     * then counts to decide whether the city list is enabled.
     */
    private fun initializeSummaries() {
        updateCountryPreference(store.getCountryId(appWidgetId))
        updateCityPreference(store.getCityId(appWidgetId))
        updateBackgroundPreference(store.getBackgroundOpacity(appWidgetId))
    }

    private fun updateCountryPreference(value: String) {
        countryPreference?.value = value
        // When the repository does not know the woeid, the summary and the city lists stay as they
        // were.
        locationRepository.getLocation(value.toLong())?.let { country ->
            countryPreference?.summary = country.name
            val cities = locationRepository.getCities(country).sorted()
            // Index 0 is the all-cities entry, so every city shifts by one. With three cities both
            // arrays hold four items, and cities[0] lands at index 1.
            cityPreference?.entries = Array(cities.size + 1) { index ->
                if (0 == index) getString(R.string.all_cities) else cities[index - 1].name
            }
            cityPreference?.entryValues = Array(cities.size + 1) { index ->
                if (0 == index) DEFAULT_CITY_ID else cities[index - 1].woeid.toString()
            }
        }
    }

    private fun updateCityPreference(value: String) {
        cityPreference?.apply {
            setValue(value)
            // The all-cities value gets a fixed label; any other value is looked up by woeid, and
            // the summary becomes null if it is not found.
            summary = if (DEFAULT_CITY_ID == value)
                getString(R.string.all_cities)
            else
                locationRepository.getLocation(value.toLong())?.name
            // Enabled only when at least one real city follows the all-cities entry.
            isEnabled = entries.size > 1
        }
    }

    private fun updateBackgroundPreference(value: String) {
        backgroundPreference?.apply {
            setValue(value)
            val index = findIndexOfValue(value)
            // ListPreference treats its summary as a format string, so a literal percent sign is
            // doubled: an entry "50%" becomes "50%%" and displays as "50%".
            summary = entries[index].toString().replace("%", "%%")
        }
    }

    companion object {

        fun newInstance(appWidgetId: Int) = ConfigurationFragment().apply {
            // The widget id travels in the arguments bundle, so it is restored when the fragment
            // is re-created.
            arguments = bundleOf(ARG_APP_WIDGET_ID to appWidgetId)
        }

        private const val ARG_APP_WIDGET_ID = "app_widget_id"

        // entry value meaning "all cities"
        private const val DEFAULT_CITY_ID = "1"
    }
}
