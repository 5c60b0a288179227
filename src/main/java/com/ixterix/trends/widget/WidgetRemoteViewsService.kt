package com.ixterix.trends.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.ixterix.trends.R
import com.ixterix.trends.api.Trend
import com.ixterix.trends.persistence.Cache
import com.ixterix.trends.persistence.Serializer

/**
 * Gives the widget's GridView one row per cached trend of the widget in the intent.
 */
class WidgetRemoteViewsService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        TrendsFactory(applicationContext, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID))

    private class TrendsFactory(private val context: Context, private val appWidgetId: Int) : RemoteViewsFactory {

        private var trends = emptyList<Trend>()

        override fun onCreate() {}

        // Called after onCreate and whenever the widget's data are said to have changed.
        override fun onDataSetChanged() {
            trends = Cache(context).getTrends(appWidgetId)
        }

        override fun onDestroy() {}

        override fun getCount() = trends.size

        // The fill-in intent completes the template PendingIntent that UpdateService sets.
        override fun getViewAt(position: Int) = RemoteViews(context.packageName, R.layout.list_item_trend).apply {
            setTextViewText(android.R.id.text1, trends[position].name)
            setOnClickFillInIntent(android.R.id.text1, Intent()
                .putExtra(WidgetProvider.EXTRA_CLICKED_TREND, Serializer.get().serializeTrend(trends[position])))
        }

        override fun getLoadingView() = RemoteViews(context.packageName, R.layout.loading)

        override fun getViewTypeCount() = 1

        override fun getItemId(position: Int) = position.toLong()

        override fun hasStableIds() = false
    }
}
