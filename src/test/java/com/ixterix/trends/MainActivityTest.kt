/*
 * Checks what the launcher icon's MainActivity does under both answers to whether pin requests are
 * supported. With support, it finishes, one widget is recorded by the shadow AppWidgetManager, and
 * no activity is started. Without support, it finishes after starting the system's application
 * details screen for its own package.
 */
package com.ixterix.trends

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.provider.Settings
import com.ixterix.trends.widget.WidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val appWidgetManager = AppWidgetManager.getInstance(app)

    @Test
    fun `asks to pin the widget where the launcher can, else opens the app's details`() {
        shadowOf(appWidgetManager).setRequestPinAppWidgetSupported(true)
        assertTrue(Robolectric.buildActivity(MainActivity::class.java).setup().get().isFinishing)
        // The shadow binds a widget when asked to pin one, so exactly one id exists for
        // WidgetProvider.
        assertEquals(1, appWidgetManager.getAppWidgetIds(ComponentName(app, WidgetProvider::class.java)).size)
        assertNull(shadowOf(app).nextStartedActivity)

        shadowOf(appWidgetManager).setRequestPinAppWidgetSupported(false)
        assertTrue(Robolectric.buildActivity(MainActivity::class.java).setup().get().isFinishing)
        val details = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        // The data is a package: URI naming the app, which is the form the details settings action
        // takes.
        assertEquals("package:com.ixterix.trends", details.dataString)
    }
}
