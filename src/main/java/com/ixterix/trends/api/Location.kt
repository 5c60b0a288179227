/*
 * Describes a serializable place, typed by PlaceType, with natural ordering by name alone.
 */
package com.ixterix.trends.api

import kotlinx.serialization.Serializable

/**
 * Defines a serializable location object, ordered by name.
 */
@Serializable
data class Location(val name: String,
                    val placeType: PlaceType,
                    val parentid: Long,
                    val woeid: Long) : Comparable<Location> {
    override fun compareTo(other: Location): Int {
        // Case-sensitive: "Zurich" sorts before "amsterdam".
        return this.name.compareTo(other.name)
    }
}
