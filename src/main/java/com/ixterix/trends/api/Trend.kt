package com.ixterix.trends.api

import kotlinx.serialization.Serializable

/**
 * Defines a serializable trend object.
 */
@Serializable
class Trend(val name: String,
            val url: String)
