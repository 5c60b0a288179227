package com.ixterix.trends

import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.preference.ListPreference
import com.ixterix.trends.api.Location
import com.ixterix.trends.persistence.Serializer
import com.ixterix.trends.persistence.Store
import com.ixterix.trends.widget.UpdateService
import com.ixterix.trends.widget.UpdateServiceRunner
import com.ixterix.trends.widget.WidgetProvider
import com.ixterix.trends.widget.WidgetRemoteViewsService
import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowJobScheduler
import trendsapi.TrendsApiServer

/** A launcher applies a widget's partial updates to the view it shows. */
@Implements(AppWidgetManager::class)
class LauncherAppWidgetManager : ShadowAppWidgetManager() {
    @Implementation
    protected fun partiallyUpdateAppWidget(appWidgetId: Int, views: RemoteViews) {
        views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId))
    }
}

/** Keeps the work that JobIntentService queues, for the host to run as the system would. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class QueueingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        queuedWork.add(work.intent)
        return super.enqueue(job, work)
    }

    companion object {
        val queuedWork = mutableListOf<Intent>()
    }
}

/**
 * The host's part under Robolectric: the stand-in API server with the settings a phone account
 * would give, a launcher that places widgets, and the system that runs queued work.
 */
class Host(signInToken: Boolean = true) {
    val app = RuntimeEnvironment.getApplication() as TrendsApplication
    val server = TrendsApiServer()
    val locations: List<Location> = Serializer.get().deserializeLocations(server.data["locations"].toString())
    private val appWidgetManager = shadowOf(AppWidgetManager.getInstance(app))

    init {
        System.setProperty(TwitterApiClient.BASE_URL_PROPERTY, server.url)
        if (signInToken) {
            System.setProperty(TwitterAuthClient.TOKEN_PROPERTY, server.token)
            System.setProperty(TwitterAuthClient.SECRET_PROPERTY, "secret")
        } else {
            System.clearProperty(TwitterAuthClient.TOKEN_PROPERTY)
        }
        TwitterCore.getInstance().sessionManager.activeSession = null
        QueueingJobScheduler.queuedWork.clear()
    }

    fun signIn(token: String = server.token) = Store(app).setAuthToken(TwitterAuthToken(token, "secret"))

    fun placeWidget(appWidgetId: Int = 42): Int {
        appWidgetManager.bindAppWidgetId(appWidgetId, ComponentName(app, WidgetProvider::class.java))
        return appWidgetId
    }

    fun broadcastUpdate(appWidgetId: Int, instant: Boolean = false) {
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetProvider::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
            .putExtra(WidgetProvider.EXTRA_INSTANT_UPDATE, instant))
        idle()
    }

    fun runQueuedWork() {
        val service = Robolectric.buildService(UpdateService::class.java).create().get()
        val work = QueueingJobScheduler.queuedWork.toList()
        QueueingJobScheduler.queuedWork.clear()
        work.forEach { UpdateServiceRunner.handle(service, it) }
    }

    fun widget(appWidgetId: Int): View = appWidgetManager.getViewFor(appWidgetId)

    /** What a widget shows: its title, and which of its parts are visible. */
    fun shown(appWidgetId: Int): Pair<String, List<String>> {
        val widget = widget(appWidgetId)
        val parts = mapOf(R.id.trends to "trends", R.id.message to "message", R.id.retry to "retry",
            R.id.sign_in_with_twitter to "sign-in", R.id.progress to "progress")
            .filter { (id, _) -> generateSequence(widget.findViewById<View>(id)) { it.parent as? View }.all { it.visibility == View.VISIBLE } }.values.toList()
        return widget.findViewById<TextView>(R.id.title).text.toString() to parts
    }

    fun message(appWidgetId: Int) = widget(appWidgetId).findViewById<TextView>(R.id.message).text.toString()

    /** The GridView's rows as the launcher's adapter builds them from the widget's service. */
    fun rows(appWidgetId: Int): List<TextView> {
        val intent = Intent(app, WidgetRemoteViewsService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        val factory = Robolectric.buildService(WidgetRemoteViewsService::class.java, intent).create().get().onGetViewFactory(intent)
        factory.onCreate()
        factory.onDataSetChanged()
        return (0 until factory.count).map { position ->
            factory.getViewAt(position).apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(app, null) as TextView
        }
    }

    /** A tap on a row sends the GridView's template PendingIntent filled in with the row's intent. */
    fun tap(appWidgetId: Int, row: TextView) {
        val template = widget(appWidgetId).findViewById<GridView>(R.id.trends).tag as PendingIntent
        val response = row.getTag(com.android.internal.R.id.fillInIntent) as RemoteViews.RemoteResponse
        template.send(app, 0, response.getLaunchOptions(row).first)
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper run until the condition holds, as answers arrive on other threads. */
    fun waitFor(condition: () -> Boolean) {
        repeat(1500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Chooses an entry as the preference's dialog does. */
    fun choose(preference: ListPreference, value: String) {
        if (preference.callChangeListener(value)) {
            preference.value = value
        }
    }

    fun stop() = server.stop()
}
