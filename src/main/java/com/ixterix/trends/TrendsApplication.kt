/*
 * Initializes the Twitter SDK once per process with the app's consumer credentials, error-only
 * logging and debug off. It then creates the single LocationRepository, which the settings
 * fragment reaches by casting applicationContext to this class.
 */
package com.ixterix.trends

import android.app.Application
import android.util.Log
import com.ixterix.trends.repository.LocationRepository
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig

class TrendsApplication : Application() {

    lateinit var locationRepository : LocationRepository

    override fun onCreate() {
        super.onCreate()
        Twitter.initialize(TwitterConfig.Builder(this)
                .twitterAuthConfig(TwitterAuthConfig(OAUTH_CONSUMER_KEY, OAUTH_CONSUMER_SECRET))
                .logger(DefaultLogger(Log.ERROR))
                .debug(false)
                .build())
        locationRepository = LocationRepository(this)
    }
}
