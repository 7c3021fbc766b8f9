/*
 * Logs an exception message at error level under one fixed tag.
 */
package no.peldero.core.base

import android.util.Log

object ExceptionsReporter {

    private const val TAG = "ExceptionsReporter"

    fun reportException(message: String) {
        Log.e(TAG, message)
    }
}
