/*
 * Converts trends and locations to and from JSON strings for the preference cache, with one
 * implementation on kotlinx.serialization and one on Gson. Callers go through get, which returns a
 * new Gson-backed instance, so the Kotlinx object is not reached through it.
 */
package com.ixterix.trends.persistence

import com.google.gson.reflect.TypeToken
import com.ixterix.trends.api.Location
import com.ixterix.trends.api.Trend
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

sealed class Serializer {

    abstract fun serializeTrend(trend: Trend): String

    abstract fun deserializeTrend(trend: String): Trend

    abstract fun serializeTrends(trends: List<Trend>): String

    abstract fun deserializeTrends(trends: String): List<Trend>

    abstract fun serializeLocations(locations: List<Location>): String

    abstract fun deserializeLocations(locations: String): List<Location>

    object Kotlinx : Serializer() {
        // Uses the default Json configuration, so input with keys the class does not declare fails
        // to decode.
        override fun serializeTrend(trend: Trend): String = Json.encodeToString(trend)

        override fun deserializeTrend(trend: String): Trend = Json.decodeFromString(trend)

        override fun serializeTrends(trends: List<Trend>): String = Json.encodeToString(trends)

        override fun deserializeTrends(trends: String): List<Trend> = Json.decodeFromString(trends)

        override fun serializeLocations(locations: List<Location>): String = Json.encodeToString(locations)

        override fun deserializeLocations(locations: String): List<Location> = Json.decodeFromString(locations)
    }

    class Gson : Serializer() {
        override fun serializeTrend(trend: Trend): String = gson.toJson(trend)

        override fun deserializeTrend(trend: String): Trend = gson.fromJson(trend, Trend::class.java)

        override fun serializeTrends(trends: List<Trend>): String = gson.toJson(trends)

        /**
         * The TypeToken keeps the List<Trend> element type at runtime; without it Gson would not
         * know what to build for each element.
         */
        override fun deserializeTrends(trends: String): List<Trend> =
            gson.fromJson(trends, object : TypeToken<List<Trend>>() {}.type)

        override fun serializeLocations(locations: List<Location>): String = gson.toJson(locations)

        override fun deserializeLocations(locations: String): List<Location> =
            gson.fromJson(locations, object : TypeToken<List<Location>>() {}.type)

        companion object {
            // One Gson instance is shared by every Gson serializer that get creates.
            private val gson = com.google.gson.Gson()
        }
    }

    companion object {
        fun get(): Serializer = Gson()
    }
}
