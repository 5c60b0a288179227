/*
 * Fetches the locations that have trends, in the device language, and exposes the outcome as
 * LiveData: the list on success or the exception on failure. The call is kept so that onCleared
 * can cancel it when the view model is cleared.
 */
package com.ixterix.trends

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixterix.trends.api.Location
import com.ixterix.trends.api.TrendsApiClient
import com.ixterix.trends.util.getLanguage
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import retrofit2.Call

class ConfigurationViewModel : ViewModel() {

    private val _locations = MutableLiveData<List<Location>>()
    val locations: LiveData<List<Location>>
        get() {
            return _locations
        }

    private val _error = MutableLiveData<TwitterException>()
    val error: LiveData<TwitterException>
        get() = _error

    private lateinit var loadLocationsCall: Call<List<Location>>

    fun loadLocations() {
        // Each call replaces the stored one, so onCleared cancels only the latest request.
        loadLocationsCall = TrendsApiClient.create().trendsService.available(getLanguage())
        loadLocationsCall.enqueue(object : Callback<List<Location>>() {
            override fun success(result: Result<List<Location>>) {
                // postValue can be called from any thread; observers receive the value on the main
                // thread.
                _locations.postValue(result.data)
            }

            override fun failure(exception: TwitterException) {
                _error.postValue(exception)
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        loadLocationsCall.cancel()
    }

}
