/*
 * Serves as an entry point with no screen of its own. It asks the launcher to pin the app's widget
 * when pinning is supported, and otherwise opens the app's system details screen. Either way it
 * finishes at once.
 */
package com.ixterix.trends

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import androidx.appcompat.app.AppCompatActivity
import com.ixterix.trends.widget.WidgetProvider

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // create PIN request
        val appWidgetManager = getSystemService(AppWidgetManager::class.java)
        if (appWidgetManager.isRequestPinAppWidgetSupported) {
            val pinnedWidgetProvider = ComponentName(this, WidgetProvider::class.java)
            // No preview extras and no success callback are passed.
            appWidgetManager.requestPinAppWidget(pinnedWidgetProvider, null, null)
        } else {
            val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:$packageName"))
            startActivity(intent)
        }
        finish()
    }
}
