/*
 * Wraps the trend list carried by one place response element.
 */
package com.ixterix.trends.api

data class TrendsResponse(val trends: List<Trend>)
