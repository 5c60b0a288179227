/*
 * Builds a Twitter API client bound to the active session and a default OkHttp client, and exposes
 * the trends endpoints through the base client's getService on each read of trendsService.
 */
package com.ixterix.trends.api

import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession
import okhttp3.OkHttpClient

class TrendsApiClient private constructor(
    session: TwitterSession,
    client: OkHttpClient
) : TwitterApiClient(session, client) {

    val trendsService: TrendsService
        get() = getService(TrendsService::class.java)

    companion object {
        fun create(): TrendsApiClient {
            val session = TwitterCore.getInstance().sessionManager.activeSession
            val client = OkHttpClient.Builder().build()
            return TrendsApiClient(session, client)
        }
    }
}
