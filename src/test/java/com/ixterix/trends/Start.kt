/*
 * Walks the app through a phone's first use and prints each step: the launcher icon, placing a
 * widget, signing in from it, choosing a place, the updated widget and a tap on its first trend.
 * Country and city come from system properties, and an unknown or absent name lists the choices
 * and ends the walk early. The Host joins the steps: queued update work is run by hand, and
 * intents recorded by the shadow app are picked up to start the next activity.
 */
package com.ixterix.trends

import android.app.PendingIntent
import android.view.View
import androidx.preference.ListPreference
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start, not part of the test run: Robolectric, the host, runs the app as a phone would, with
 * the place chosen by name on the command line (see the README).
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val host = Host()

    @Test
    fun start() {
        try {
            run(System.getProperty("country"), System.getProperty("city"))
        } finally {
            host.stop()
        }
    }

    private fun run(country: String?, city: String?) {
        println("1. Stand-in trends API at ${host.server.url}, the phone's account signed in to it")

        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A recorded activity means the launcher could not pin the widget and the details screen
        // opened instead, while null means a pin request was made.
        val asked = shadowOf(host.app).nextStartedActivity
        println("2. Launcher icon: " + (asked?.let { "opened ${it.action} ${it.dataString}" } ?: "asked the launcher to pin the widget")
            + if (launcher.get().isFinishing) ", then closed" else "")

        val id = host.placeWidget()
        // The broadcast only queues work, and runQueuedWork carries it out so that the widget
        // shows its state.
        host.broadcastUpdate(id)
        host.runQueuedWork()
        println("3. Widget placed: ${describe(id)}")

        val signIn = host.widget(id).findViewById<View>(R.id.sign_in_with_twitter)
        (signIn.getTag(com.android.internal.R.id.pending_intent_tag) as PendingIntent).send()
        val configuration = Robolectric.buildActivity(ConfigurationActivity::class.java, shadowOf(host.app).nextStartedActivity).setup()
        val activity = configuration.get()
        host.waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragment_container_view) != null }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container_view) as ConfigurationFragment
        val countries = fragment.findPreference<ListPreference>("pref_country_$id")!!
        println("4. Signed in from the widget; countries: ${countries.entries.joinToString()}")
        // Without a city only the country is chosen, and a failed choice returns before the screen
        // is closed.
        if (!choose(countries, country) || (city != null && !choose(fragment.findPreference("pref_city_$id")!!, city))) {
            return
        }
        activity.findViewById<View>(R.id.fab).performClick()
        // The update that runQueuedWork then performs is asked for when the screen stops.
        configuration.pause().stop().destroy()
        println("   Chose ${countries.summary}, ${fragment.findPreference<ListPreference>("pref_city_$id")!!.summary}; closed")

        host.runQueuedWork()
        val rows = host.rows(id)
        println("5. Widget updated: ${describe(id)}; rows: ${rows.joinToString { it.text }}")

        host.tap(id, rows[0])
        println("6. Tapped ${rows[0].text}: opens ${shadowOf(host.app).nextStartedActivity.dataString}")
    }

    /** Chooses an entry by name as the preference's dialog does, or names the choices. */
    private fun choose(preference: ListPreference, name: String?): Boolean {
        // Matches on the displayed name, and indexOfFirst gives -1 when nothing matches, including
        // when the name is null.
        val index = preference.entries.indexOfFirst { it.toString() == name }
        if (index < 0) {
            println("No ${preference.title.toString().lowercase()} ${name?.let { "\"$it\"" } ?: "given"}: choose one of ${preference.entries.joinToString()}")
            return false
        }
        // What gets stored is the entry value at that index, not the displayed name.
        host.choose(preference, preference.entryValues[index].toString())
        return true
    }

    private fun describe(id: Int): String {
        val (title, parts) = host.shown(id)
        // The message text is read only when the message view is among the visible parts.
        val message = if ("message" in parts) ", message \"${host.message(id)}\"" else ""
        return "title \"$title\", showing ${parts.joinToString()}$message"
    }
}
