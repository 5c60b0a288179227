/*
 * Serializable numeric place-type code paired with its name.
 */
package com.ixterix.trends.api

import kotlinx.serialization.Serializable

@Serializable
data class PlaceType(val code: Int,
                     val name: String) {
    /**
     * Code values for matching a place's type.
     */
    companion object {
        const val CODE_COUNTRY: Int = 12
        const val CODE_WORLDWIDE: Int = 19
        const val CODE_CITY: Int = 7
    }
}
