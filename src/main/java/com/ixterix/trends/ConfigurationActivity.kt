/*
 * Runs the widget configuration dialog for the widget id passed in the intent. It signs in with
 * Twitter when asked to or when initializeSession reports no session, and it loads locations
 * through ConfigurationViewModel when LocationRepository needs a refresh. Once locations are
 * ready, it shows ConfigurationFragment. Error 89 from the API restarts sign-in, and other errors
 * show a message with a retry button. The widget's stored country and city are captured when
 * preferences are shown and compared again in onStop, which broadcasts an update to
 * WidgetProvider.
 */
package com.ixterix.trends

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetManager.INVALID_APPWIDGET_ID
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import com.ixterix.trends.databinding.ActivityConfigurationBinding
import com.ixterix.trends.persistence.Store
import com.ixterix.trends.repository.LocationRepository
import com.ixterix.trends.util.getErrorMessage
import com.ixterix.trends.util.initializeSession
import com.ixterix.trends.widget.WidgetProvider
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterApiException
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

class ConfigurationActivity : AppCompatActivity() {
        private lateinit var locationRepository: LocationRepository

        private lateinit var store: Store

        private lateinit var binding: ActivityConfigurationBinding
        private lateinit var twitterAuthClient: TwitterAuthClient

        /**
         * Stays 0 until onCreate reads the extra, and becomes INVALID_APPWIDGET_ID when the intent
         * carries none.
         */
        private var appWidgetId = 0
        /**
         * Set only by refresh(), and it forces an instant widget update even when nothing changed.
         */
        private var refresh = false

        /**
         * Both stay null until initializePreferences runs, so a stored non-null value then counts
         * as a change in countryOrCityChanged.
         */
        private var countryInitialValue: String? = null
        private var cityInitialValue: String? = null

        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)

                binding = ActivityConfigurationBinding.inflate(layoutInflater)
                setContentView(binding.root)

                window.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        resources.getDimensionPixelSize(R.dimen.configuration_dialog_height)
                )

                binding.retry.setOnClickListener { load() }
                binding.fab.setOnClickListener { finish() }

                appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, INVALID_APPWIDGET_ID)

                locationRepository = (applicationContext as TrendsApplication).locationRepository
                store = Store(this)

                // The explicit sign-in action wins over the refresh check, and cached locations
                // skip the network entirely.
                if (intent.action == ACTION_SIGN_IN_WITH_TWITTER) {
                        signInWithTwitter()
                } else if (locationRepository.needsRefresh()) {
                        load()
                } else {
                        initializePreferences()
                }
        }

        /**
         * Forwards the sign-in activity result to the client created in signInWithTwitter, which
         * then calls its success or failure callback.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                super.onActivityResult(requestCode, resultCode, data)
                twitterAuthClient.onActivityResult(requestCode, resultCode, data)
        }

        /**
         * Broadcasts on every stop, and the instant-update extra decides how the widget reacts.
         */
        override fun onStop() {
                super.onStop()
                updateWidget()
        }

        /**
         * Only the id is replaced here, while the shown fragment and the captured initial country
         * and city stay as they were.
         */
        override fun onNewIntent(intent: Intent) {
                super.onNewIntent(intent)
                appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, INVALID_APPWIDGET_ID)
        }

        /**
         * Also serves as the retry handler, so a retry re-checks the session before fetching.
         */
        private fun load() {
                if (!initializeSession(this)) {
                        signInWithTwitter()
                } else {
                        loadLocations()
                }
        }

        private fun signInWithTwitter() {
                twitterAuthClient = TwitterAuthClient()
                twitterAuthClient.authorize(this, object : Callback<TwitterSession>() {
                        override fun success(twitterSessionResult: Result<TwitterSession>) {
                                // The token is stored before the locations request starts.
                                store.setAuthToken(twitterSessionResult.data.authToken)
                                loadLocations()
                        }

                        override fun failure(e: TwitterException) {
                                showErrorMessage(getErrorMessage(this@ConfigurationActivity, e))
                        }
                })
        }

        private fun loadLocations() {
                // Hides the preferences and shows only the progress spinner while loading.
                binding.fragmentContainerView.visibility = View.GONE
                binding.fab.visibility = View.GONE

                binding.messageContainer.visibility = View.VISIBLE
                binding.progress.visibility = View.VISIBLE
                binding.message.visibility = View.GONE
                binding.retry.visibility = View.GONE

                // The provider returns the same ViewModel for this activity on each call, so
                // repeated loads share its LiveData.
                val viewModel = ViewModelProvider(this).get(ConfigurationViewModel::class.java)

                // Observed once: a new observer would be handed the last error again, so a retry
                // or a sign-in after error 89 would see that error at once.
                if (!viewModel.error.hasObservers()) {
                        // On success, the locations are handed to the repository and then the
                        // preferences fragment is shown.
                        viewModel.locations.observe(this) { locations ->
                                locationRepository.locationsLoaded(locations)

                                binding.fragmentContainerView.visibility = View.VISIBLE
                                binding.fab.visibility = View.VISIBLE

                                binding.messageContainer.visibility = View.GONE
                                binding.progress.visibility = View.GONE

                                initializePreferences()
                        }

                        viewModel.error.observe(this) { exception -> handleTwitterException(exception) }
                }

                viewModel.loadLocations()
        }

        private fun handleTwitterException(exception: TwitterException) {
                // For example, a TwitterApiException with code 89 restarts sign-in, while any
                // other code or any other exception type shows its message.
                if ((exception is TwitterApiException) && (exception.errorCode == ERROR_INVALID_TOKEN)) {
                        signInWithTwitter()
                } else {
                        showErrorMessage(getErrorMessage(this, exception))
                }
        }

        private fun updateWidget() {
                // Sends an explicit broadcast to WidgetProvider carrying a one-element id array
                // for this widget.
                sendBroadcast(
                        Intent(this, WidgetProvider::class.java)
                                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
                                .putExtra(WidgetProvider.EXTRA_INSTANT_UPDATE, refresh || countryOrCityChanged())
                )
        }

        private fun initializePreferences() {
                // Replaces rather than adds, so reloading after a retry leaves a single fragment.
                supportFragmentManager.commit {
                        replace(
                                R.id.fragment_container_view,
                                ConfigurationFragment.newInstance(appWidgetId)
                        )
                }

                // These reads go straight to Store, so they do not wait for the fragment commit
                // above.
                countryInitialValue = store.getCountryId(appWidgetId)
                cityInitialValue = store.getCityId(appWidgetId)
        }

        private fun countryOrCityChanged(): Boolean {
                val country = store.getCountryId(appWidgetId)
                val city = store.getCityId(appWidgetId)

                // For example, country "1" before and after with city null before and "2" after
                // returns true.
                return (country != countryInitialValue) || (city != cityInitialValue)
        }

        private fun showErrorMessage(errorMessage: String?) {
                binding.fragmentContainerView.visibility = View.GONE
                binding.fab.visibility = View.GONE

                binding.messageContainer.visibility = View.VISIBLE
                binding.progress.visibility = View.GONE
                binding.message.visibility = View.VISIBLE
                // A null message leaves the text view empty.
                binding.message.text = errorMessage
                binding.retry.visibility = View.VISIBLE
        }

        /**
         * Finishing after setting the flag makes the broadcast in onStop request an instant
         * update.
         */
        fun refresh() {
                refresh = true
                finish()
        }

        companion object {
                private const val ERROR_INVALID_TOKEN = 89

                /**
                 * Matched against the intent action in onCreate to start sign-in directly.
                 */
                const val ACTION_SIGN_IN_WITH_TWITTER = "sign_in_with_twitter"
        }
}
