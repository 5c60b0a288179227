/*
 * Declares the Retrofit calls for trend locations filtered by language and for trends at one
 * location id.
 */
package com.ixterix.trends.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface TrendsService {

    @GET("/1.1/trends/available.json")
    fun available(@Query("lang") lang: String): Call<List<Location>>

    @GET("/1.1/trends/place.json")
    fun place(@Query("id") id: String): Call<List<TrendsResponse>>
}
