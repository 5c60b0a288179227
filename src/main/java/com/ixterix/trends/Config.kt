/*
 * Holds the OAuth consumer key and secret as compile-time string constants.
 */
package com.ixterix.trends

const val OAUTH_CONSUMER_KEY = "YOUR_OAUTH_CONSUMER_KEY"
const val OAUTH_CONSUMER_SECRET = "YOUR_OAUTH_CONSUMER_SECRET"
