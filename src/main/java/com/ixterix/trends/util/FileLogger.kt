package com.ixterix.trends.util

import android.content.Context
import java.io.File
import java.util.Date

/**
 * Appends each message as a line, after its time, to a log file in the app's files directory.
 */
object FileLogger {

    private const val FILE_NAME = "log.txt"

    fun log(context: Context, message: String) {
        File(context.filesDir, FILE_NAME).appendText("${Date()} $message\n")
    }
}
