/*
 * Runs a home-screen widget: it draws each widget's layout with a background opacity read from
 * Store, wires the configuration, sign-in and retry buttons, and queues one UpdateService job per
 * widget. onReceive runs for every broadcast before the superclass dispatches to onUpdate,
 * onDeleted or onDisabled, so it must first capture the instant-update flag and create the Store
 * that those callbacks use. A trend-click broadcast carries a serialized trend, and its URL is
 * opened. On Android O through P the MainActivity component is disabled on each update and
 * re-enabled when the provider is disabled.
 */
package com.ixterix.trends.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.JobIntentService
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.ixterix.trends.ConfigurationActivity
import com.ixterix.trends.MainActivity
import com.ixterix.trends.R
import com.ixterix.trends.api.Trend
import com.ixterix.trends.persistence.Serializer
import com.ixterix.trends.persistence.Store
import com.ixterix.trends.util.FileLogger

class WidgetProvider : AppWidgetProvider() {
    /**
     * Set from each incoming broadcast before super dispatches it, so onUpdate forwards the flag
     * of the broadcast that triggered it.
     */
    private var instantUpdate = false
    lateinit var store: Store

    override fun onReceive(context: Context, intent: Intent) {
        instantUpdate = intent.getBooleanExtra(EXTRA_INSTANT_UPDATE, false)
        // The Store is created here because a receiver gets its Context only through onReceive;
        // onDeleted and getBackgroundAlpha rely on this having run.
        if (!::store.isInitialized) {
            store = Store(context)
        }
        super.onReceive(context, intent)
        if (ACTION_TREND_CLICKED == intent.action) {
            val trendString = intent.getStringExtra(EXTRA_CLICKED_TREND)
            if (trendString != null) {
                val trend: Trend = Serializer.get().deserializeTrend(trendString)
                val viewIntent: Intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(trend.url))
                // The view intent is wrapped in a PendingIntent and sent at once, which starts an
                // activity for the trend's URL from the receiver.
                PendingIntent.getActivity(context, 0, viewIntent, 0).send()
            }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        FileLogger.log(context, "onUpdate(" + appWidgetIds.asList().sorted() + ")")

        for (appWidgetId in appWidgetIds) {
            // The layout is drawn before the job is queued, so colours and click targets show
            // before the update work runs.
            setUpWidget(context, appWidgetManager, appWidgetId)
            val updateService = Intent(context, UpdateService::class.java)
                .putExtra(UpdateService.EXTRA_APP_WIDGET_ID, appWidgetId)
                .putExtra(EXTRA_INSTANT_UPDATE, instantUpdate)
            // Every widget id gets its own work item under job id 1000, carrying that id and the
            // instant flag.
            JobIntentService.enqueueWork(context, UpdateService::class.java, 1000, updateService)
        }
        disableMainActivity(context)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        for (appWidgetId in appWidgetIds) {
            // Drops the stored per-widget settings so that removed ids leave nothing behind.
            store.delete(appWidgetId)
        }
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        if (context != null) {
            enableMainActivity(context)
        }
    }

    private fun setUpWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val alpha: Int = getBackgroundAlpha(appWidgetId)
        val backgroundColor: Int = ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.widget_background), alpha)
        val toolbarColor: Int = ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.widget_background_dark), alpha)
        val remoteViews = RemoteViews(context.packageName, R.layout.appwidget)
        remoteViews.setInt(R.id.root, "setBackgroundColor", backgroundColor)
        remoteViews.setInt(R.id.toolbar, "setBackgroundColor", toolbarColor)
        // The black logo is used only at full opacity (255); any transparency gets the dark blue
        // one, faded by the same alpha.
        remoteViews.setImageViewResource(R.id.logo_background, if (alpha == 255) R.drawable.ic_twitter_logo_black_88dp else R.drawable.ic_twitter_logo_dark_blue_88dp)
        remoteViews.setInt(R.id.logo_background, "setImageAlpha", alpha)

        val configurationIntent =
            Intent(context, ConfigurationActivity::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        // Using appWidgetId as the request code keeps each widget's PendingIntent separate, and
        // FLAG_CANCEL_CURRENT replaces an older one with fresh extras.
        val configurationPI =
            PendingIntent.getActivity(
                context,
                appWidgetId,
                configurationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        remoteViews.setOnClickPendingIntent(R.id.overflow, configurationPI)

        // setAction changes configurationIntent itself, but configurationPI already exists, and
        // the new action makes this a distinct intent, so cancelling does not touch the overflow
        // target.
        val signInIntent = configurationIntent.setAction(ConfigurationActivity.ACTION_SIGN_IN_WITH_TWITTER)
        val signInPI = PendingIntent.getActivity(
            context, appWidgetId, signInIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        remoteViews.setOnClickPendingIntent(R.id.sign_in_with_twitter, signInPI)

        // Retry sends ACTION_APPWIDGET_UPDATE back to this provider for this one id, with instant
        // update set to true.
        val updateIntent: Intent =
            Intent(context, WidgetProvider::class.java)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
                .putExtra(EXTRA_INSTANT_UPDATE, true)
        val retryPI =
            PendingIntent.getBroadcast(context, appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        remoteViews.setOnClickPendingIntent(R.id.retry, retryPI)
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }

    // Maps the stored opacity percentage to an alpha value; anything else is fully opaque.
    private fun getBackgroundAlpha(appWidgetId: Int): Int {
        // For example, a stored "75" gives 192, about 75% of 255; null or any unlisted string
        // keeps 255.
        var alpha = 255
        when (store.getBackgroundOpacity(appWidgetId)) {
            "0" -> alpha = 0
            "25" -> alpha = 64
            "50" -> alpha = 128
            "75" -> alpha = 192
        }
        return alpha
    }

    private fun enableMainActivity(context: Context) {
        setMainActivityEnabledSetting(context, true)
    }

    private fun disableMainActivity(context: Context) {
        setMainActivityEnabledSetting(context, false)
    }

    private fun setMainActivityEnabledSetting(context: Context, enabled: Boolean) {
        // Only API 26 through 28 inclusive are affected. DONT_KILL_APP keeps the process running
        // while the component state changes.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && Build.VERSION_CODES.P >= Build.VERSION.SDK_INT) {
            context.packageManager.setComponentEnabledSetting(
                ComponentName(context, MainActivity::class.java),
                if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        }
    }

    companion object {
        /**
         * These are the action and extra keys that onReceive reads and that setUpWidget and
         * onUpdate write into intents.
         */
        const val ACTION_TREND_CLICKED = "trend_clicked"
        const val EXTRA_CLICKED_TREND = "clicked_trend"
        const val EXTRA_INSTANT_UPDATE = "instant_update"
    }
}
