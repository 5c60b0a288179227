/*
 * Tests the widget end to end through the Host: update broadcasts, queued work run by hand, cached
 * trends, rows, taps and deletion. refresh() pairs a broadcast with runQueuedWork, because the
 * broadcast only queues work for UpdateService. The error tests first call cacheOlderTrends, so
 * each outcome is checked against a cache that is neither empty nor fresh. That separates instant
 * updates, which show errors, from background ones, which stay quiet unless the token is refused.
 */
package com.ixterix.trends.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import androidx.preference.PreferenceManager
import com.ixterix.trends.Host
import com.ixterix.trends.QueueingJobScheduler
import com.ixterix.trends.R
import com.ixterix.trends.api.Trend
import com.ixterix.trends.persistence.Cache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val host = Host()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(host.app)

    @After
    fun stop() = host.stop()

    private fun refresh(id: Int, instant: Boolean = false) {
        host.broadcastUpdate(id, instant)
        host.runQueuedWork()
    }

    private fun serverTrends(woeid: String) = host.server.data["trends"].asJsonObject[woeid].asJsonArray.map { it.asJsonObject["name"].asString }

    @Test
    fun `an update broadcast sets up the widget and queues an instant update`() {
        // Opacity is a percentage: 255 × 50 / 100 = 127.5, and the background is expected to have
        // alpha 128.
        preferences.edit().putString("pref_background_opacity_42", "50").commit()
        val id = host.placeWidget()
        host.broadcastUpdate(id, instant = true)

        val widget = host.widget(id)
        assertEquals(128, (widget.background as ColorDrawable).alpha)
        val logo = widget.findViewById<ImageView>(R.id.logo_background)
        assertEquals(R.drawable.ic_twitter_logo_dark_blue_88dp, shadowOf(logo.drawable).createdFromResId)
        // single() also checks that the broadcast queued exactly one work item.
        val work = QueueingJobScheduler.queuedWork.single()
        assertEquals(id, work.getIntExtra(UpdateService.EXTRA_APP_WIDGET_ID, 0))
        assertTrue(work.getBooleanExtra(UpdateService.EXTRA_INSTANT_UPDATE, false))
    }

    @Test
    fun `a refresh fetches, caches and shows the place's trends, then uses a fresh cache`() {
        preferences.edit().putString("pref_country_42", "23424829").commit()
        host.app.locationRepository.locationsLoaded(host.locations)
        host.signIn()
        val id = host.placeWidget()
        refresh(id)

        // The title is the chosen country's name followed by Trends, with only the trend grid
        // visible.
        assertEquals("Germany Trends" to listOf("trends"), host.shown(id))
        assertEquals(serverTrends("23424829"), Cache(host.app).getTrends(id).map { it.name })

        // A cache entry written just now counts as fresh, so the second refresh keeps it instead
        // of fetching.
        Cache(host.app).putTrends(id, listOf(Trend("cached", "https://example.org")))
        refresh(id)
        assertEquals(listOf("cached"), Cache(host.app).getTrends(id).map { it.name })
    }

    @Test
    fun `rows are the cached trends and a tap opens the trend from its own widget`() {
        val id = host.placeWidget()
        host.signIn()
        host.broadcastUpdate(id)
        // Widget 43 is also placed and updated, so the tap must reach the row's own widget 42,
        // which the click broadcast's widget id confirms.
        host.broadcastUpdate(host.placeWidget(43))
        host.runQueuedWork()

        val rows = host.rows(id)
        // Without a country set, the widget uses woeid 1.
        assertEquals(serverTrends("1"), rows.map { it.text.toString() })
        host.tap(id, rows[0])
        val opened = shadowOf(host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Cache(host.app).getTrends(id)[0].url, opened.dataString)
        // The filter picks the click broadcast out of the update broadcasts sent earlier.
        val click = shadowOf(host.app).broadcastIntents.last { it.action == WidgetProvider.ACTION_TREND_CLICKED }
        assertEquals(id, click.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }

    @Test
    fun `removing a widget deletes its settings only`() {
        preferences.edit().putString("pref_country_42", "23424829").putString("pref_country_43", "23424975").commit()
        // Only widget 42 is deleted, so its country key goes while widget 43's stays.
        host.app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(host.app, WidgetProvider::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42))
        host.idle()
        assertFalse(preferences.contains("pref_country_42"))
        assertEquals("23424975", preferences.getString("pref_country_43", null))
    }

    /** Cached trends from ten minutes ago, so that an update without the flag fetches quietly. */
    private fun cacheOlderTrends(id: Int) {
        Cache(host.app).putTrends(id, listOf(Trend("old", "https://example.org")))
        // The timestamp key ends with the widget's country, or 1 by default, as Cache shares
        // trends by place. Setting it back 10 × 60 × 1000 = 600,000 ms makes the cache older
        // without emptying it.
        preferences.edit().putLong("trends_timestamp_" + preferences.getString("pref_country_$id", "1"),
            System.currentTimeMillis() - 10 * 60 * 1000).commit()
    }

    @Test
    fun `without a session the widget shows only sign-in`() {
        val id = host.placeWidget()
        // Even an instant update shows only the sign-in view when no token is stored.
        refresh(id, instant = true)
        assertEquals(listOf("sign-in"), host.shown(id).second)
    }

    @Test
    fun `a stopped server on an instant update drops the cache and shows the connection error with retry`() {
        host.signIn()
        host.app.locationRepository.locationsLoaded(host.locations)
        val id = host.placeWidget()
        cacheOlderTrends(id)
        // Stopping the server after caching makes the fetch fail with a connection error.
        host.stop()
        refresh(id, instant = true)
        assertEquals("Worldwide Trends" to listOf("message", "retry"), host.shown(id))
        assertEquals(host.app.getString(R.string.connection_error), host.message(id))
        assertTrue(Cache(host.app).getTrends(id).isEmpty())
    }

    @Test
    fun `a refused token drops the cache and shows sign-in even on a background refresh`() {
        host.signIn("expired")
        host.app.locationRepository.locationsLoaded(host.locations)
        val id = host.placeWidget()
        cacheOlderTrends(id)
        refresh(id, instant = false)
        // A refused token shows both the server's message and sign-in, and it empties the cache
        // even on a background refresh.
        assertEquals(listOf("message", "sign-in"), host.shown(id).second)
        assertEquals("Invalid or expired token.", host.message(id))
        assertTrue(Cache(host.app).getTrends(id).isEmpty())
    }

    @Test
    fun `another API error shows its message with retry on an instant update, and nothing in the background`() {
        host.signIn()
        host.app.locationRepository.locationsLoaded(host.locations)
        // With country 999 the server answers with an API error. The background refresh then shows
        // the bare title with no part visible.
        preferences.edit().putString("pref_country_42", "999").commit()
        val id = host.placeWidget()
        cacheOlderTrends(id)
        refresh(id, instant = false)
        assertEquals("Trends" to emptyList<String>(), host.shown(id))

        // The same error on an instant update shows the server's message together with retry.
        refresh(id, instant = true)
        assertEquals(listOf("message", "retry"), host.shown(id).second)
        assertEquals("Sorry, that page does not exist.", host.message(id))
    }
}
