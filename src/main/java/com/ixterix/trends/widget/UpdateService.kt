/*
 * Refreshes one home-screen widget per work item. onHandleWork first sets appWidgetId, remoteViews
 * and woeid, and every later method relies on them. Without a session it shows sign-in; otherwise
 * it sets the title and picks the network or the cache by the age of the cached trends. The
 * network path reloads locations when the repository asks for it, then fetches trends for the
 * widget's woeid, caches them and binds the list adapter. Failures are rendered by the two
 * handlers, and each visible change is pushed with a partial widget update.
 */
package com.ixterix.trends.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.JobIntentService
import com.ixterix.trends.R
import com.ixterix.trends.TrendsApplication
import com.ixterix.trends.api.Trend
import com.ixterix.trends.api.TrendsApiClient
import com.ixterix.trends.persistence.Cache
import com.ixterix.trends.persistence.Store
import com.ixterix.trends.repository.LocationRepository
import com.ixterix.trends.util.FileLogger
import com.ixterix.trends.util.getErrorMessage
import com.ixterix.trends.util.getLanguage
import com.ixterix.trends.util.initializeSession
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterApiException
import com.twitter.sdk.android.core.TwitterException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import timber.log.Timber

class UpdateService : JobIntentService() {

    /**
     * Stays -1 when the intent carries no widget id extra.
     */
    private var appWidgetId: Int = 0
    /**
     * Set for each work item; when true, the loading state is shown and errors are always
     * displayed, whereas background refreshes stay silent on most failures.
     */
    private var instantUpdate: Boolean = false
    private lateinit var woeid: String

    private lateinit var locationRepository: LocationRepository
    private lateinit var remoteViews: RemoteViews
    private lateinit var store: Store
    private lateinit var cache: Cache
    private lateinit var appWidgetManager: AppWidgetManager

    override fun onCreate() {
        super.onCreate()
        store = Store(this)
        cache = Cache(this)
        appWidgetManager = AppWidgetManager.getInstance(this)
        locationRepository = (applicationContext as TrendsApplication).locationRepository
    }

    override fun onHandleWork(intent: Intent) {
        appWidgetId = intent.getIntExtra(EXTRA_APP_WIDGET_ID, -1)
        // A fresh RemoteViews per work item, so a partial update applies only the actions recorded
        // during this run and leaves other widget views unchanged.
        remoteViews = RemoteViews(packageName, R.layout.appwidget)
        woeid = store.getWoeid(appWidgetId)

        if (!initializeSession(this)) {
            showSignInWithTwitterButton()
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews)
            return
        }

        showTitle()

        // Example: trends cached 10 minutes ago without the extra give false here but still pass
        // the five-minute check below, so the network is used without a loading indicator; trends
        // cached 2 minutes ago come from the cache; trends cached 2 days ago force an instant
        // update.
        instantUpdate = intent.getBooleanExtra(EXTRA_INSTANT_UPDATE, false)
            || cache.getTrends(appWidgetId).isEmpty()
            || cache.getTrendsTimestamp(appWidgetId) < System.currentTimeMillis() - ONE_DAY

        if (instantUpdate || cache.getTrendsTimestamp(appWidgetId) < System.currentTimeMillis() - FIVE_MINUTES) {
            loadFromTwitter()
        } else {
            loadFromCache()
        }
    }

    private fun loadFromTwitter() {
        FileLogger.log(this, "  loadFromTwitter($appWidgetId)")
        // Only instant updates show the spinner; a background refresh keeps the old trends visible
        // until new ones arrive.
        if (instantUpdate) {
            showLoading(true)
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews)
        }
        // Locations are loaded before trends so the repository is filled before the widget's
        // trends are fetched.
        if (locationRepository.needsRefresh()) {
            loadLocations()
        } else {
            loadTrends()
        }
    }

    private fun loadFromCache() {
        FileLogger.log(this, "  loadFromCache($appWidgetId)")
        val trends = cache.getTrends(appWidgetId)
        updateWidgetWithTrends(trends)
    }

    private fun loadLocations() {
        val result = try {
            TrendsApiClient.create().trendsService.available(getLanguage()).execute()
        } catch (e: IOException) {
            handleException(e)
            return
        }

        // Non-2xx responses are wrapped in TwitterApiException so they share the API error path.
        if (result.isSuccessful) {
            val locations = Result(result.body(), result).data
            // Stores and regroups the locations before trends are fetched.
            locationRepository.locationsLoaded(locations)
            loadTrends()
        } else {
            handleTwitterException(TwitterApiException(result))
        }
    }

    private fun loadTrends() {
        val result = try {
            TrendsApiClient.create().trendsService.place(woeid).execute()
        } catch (e: IOException) {
            handleException(e)
            return
        }

        if (result.isSuccessful) {
            val data = Result(result.body(), result).data
            // Only the first entry of the place response is used.
            val trends = data[0].trends
            // Cached before display, which also resets the timestamp that onHandleWork compares
            // against.
            cache.putTrends(appWidgetId, trends)
            updateWidgetWithTrends(trends)
        } else {
            handleTwitterException(TwitterApiException(result))
        }
    }

    /**
     * Network failures matter only on instant updates, where the cached trends are dropped and an
     * error with retry is shown. Other IOExceptions are logged, and on instant updates replace the
     * loading state with the unknown error and retry.
     */
    private fun handleException(e: Exception) {
        if (e is UnknownHostException || e is SocketTimeoutException || e is ConnectException) {
            if (instantUpdate) {
                // Removing the cached trends also makes the next run an instant update, because an
                // empty cache forces one.
                cache.removeTrends(appWidgetId)
                updateWidgetWithError(getString(R.string.connection_error), false, true)
            }
        } else {
            Timber.e(e)
            if (instantUpdate) {
                updateWidgetWithError(getString(R.string.unknown_error), false, true)
            }
        }
    }

    private fun handleTwitterException(exception: TwitterException) {
        var clearCache = false
        // A token rejected with ERROR_INVALID_TOKEN drops the cached trends and shows sign-in
        // without retry; other API errors show retry, but only on instant updates, so background
        // failures leave the widget untouched.
        if (exception is TwitterApiException && exception.errorCode == ERROR_INVALID_TOKEN) {
            cache.removeTrends(appWidgetId)
            clearCache = true
        }
        val message = getErrorMessage(this, exception)
        if (instantUpdate || clearCache) {
            updateWidgetWithError(message, clearCache, !clearCache)
        }
    }

    private fun updateWidgetWithError(errorMessage: String?, showSignInWithTwitterButton: Boolean,
        showRetryButton: Boolean) {
        // A null message, such as an API error without text, skips the message but still hides the
        // spinner and pushes the update.
        if (errorMessage != null) {
            showErrorMessage(errorMessage)
        }
        if (showSignInWithTwitterButton) {
            showSignInWithTwitterButton()
        }
        if (showRetryButton) {
            showRetryButton()
        }
        showLoading(false)
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews)
    }

    private fun updateWidgetWithTrends(trends: List<Trend>) {
        // On a background refresh an empty list leaves the widget as it is; an instant update
        // replaces its loading state with the empty list.
        if (trends.isEmpty() && !instantUpdate) {
            return
        }
        showTrends()
        showLoading(false)

        val service = Intent(this, WidgetRemoteViewsService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // The intent's own URI becomes its data so that intents differing only in the widget id
        // extra do not compare as equal, giving each widget a separate adapter.
        service.data = Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME))
        remoteViews.setRemoteAdapter(R.id.trends, service)

        // Tells the widget's list to reload its items for this widget.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.trends)

        val clickIntent = Intent(this, WidgetProvider::class.java).setAction(WidgetProvider.ACTION_TREND_CLICKED)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // appWidgetId as the request code gives each widget its own PendingIntent and widget id.
        val pendingIntent = PendingIntent.getBroadcast(this, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Each list item fills in this template, so a trend click reaches WidgetProvider as
        // ACTION_TREND_CLICKED with the widget id.
        remoteViews.setPendingIntentTemplate(R.id.trends, pendingIntent)

        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews)
    }

    /**
     * Hides the list and retry so that only the sign-in prompt remains in the message area.
     */
    private fun showSignInWithTwitterButton() {
        remoteViews.setViewVisibility(R.id.message_container, View.VISIBLE)
        remoteViews.setViewVisibility(R.id.sign_in_with_twitter, View.VISIBLE)
        remoteViews.setViewVisibility(R.id.retry, View.GONE)
        remoteViews.setViewVisibility(R.id.trends, View.GONE)
        remoteViews.setViewVisibility(R.id.logo_background, View.GONE)
    }

    private fun showErrorMessage(errorMessage: String) {
        remoteViews.setViewVisibility(R.id.message_container, View.VISIBLE)
        remoteViews.setViewVisibility(R.id.message, View.VISIBLE)
        remoteViews.setTextViewText(R.id.message, errorMessage)
        remoteViews.setViewVisibility(R.id.trends, View.GONE)
        remoteViews.setViewVisibility(R.id.logo_background, View.GONE)
    }

    /**
     * Used after showErrorMessage, which has already made the message area visible.
     */
    private fun showRetryButton() {
        remoteViews.setViewVisibility(R.id.retry, View.VISIBLE)
        remoteViews.setViewVisibility(R.id.sign_in_with_twitter, View.GONE)
    }

    /**
     * Showing clears every other state; hiding touches only the spinner, so the caller must set
     * the state that follows.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            remoteViews.setViewVisibility(R.id.progress, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.trends, View.GONE)
            remoteViews.setViewVisibility(R.id.logo_background, View.GONE)
            remoteViews.setViewVisibility(R.id.message_container, View.GONE)
            remoteViews.setViewVisibility(R.id.message, View.GONE)
            remoteViews.setViewVisibility(R.id.retry, View.GONE)
            remoteViews.setViewVisibility(R.id.sign_in_with_twitter, View.GONE)
        } else {
            remoteViews.setViewVisibility(R.id.progress, View.GONE)
        }
    }

    private fun showTitle() {
        // The title depends on the repository already holding locations; before they are loaded it
        // falls back to plain "Trends".
        val locationName = locationRepository.getLocation(woeid.toLong())?.name
        // Gives "<name> Trends", or just "Trends" when the location is unknown.
        val title = (if (locationName != null) "$locationName " else "") + "Trends"
        remoteViews.setTextViewText(R.id.title, title)
    }

    /**
     * The inverse of the error and sign-in states: the message area is hidden, and the list and
     * logo are shown.
     */
    private fun showTrends() {
        remoteViews.setViewVisibility(R.id.message_container, View.GONE)
        remoteViews.setViewVisibility(R.id.sign_in_with_twitter, View.GONE)
        remoteViews.setViewVisibility(R.id.retry, View.GONE)
        remoteViews.setViewVisibility(R.id.trends, View.VISIBLE)
        remoteViews.setViewVisibility(R.id.logo_background, View.VISIBLE)
    }

    companion object {

        const val EXTRA_APP_WIDGET_ID: String = "app_widget_id"
        const val EXTRA_INSTANT_UPDATE: String = "instant_update"
        /**
         * API error code for which handleTwitterException drops the cached trends and asks the
         * user to sign in.
         */
        private const val ERROR_INVALID_TOKEN = 89
        /**
         * Both ages are in milliseconds: 86,400,000 and 300,000, compared against
         * System.currentTimeMillis.
         */
        private const val ONE_DAY = 24 * 3600 * 1000
        private const val FIVE_MINUTES = 5 * 60 * 1000
    }
}
