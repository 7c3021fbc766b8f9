package no.peldero.core.nyheter.utils

import android.util.Log

/**
 * Throws IllegalStateException unless Utils.isRelease() holds; otherwise it only logs the error.
 */
fun throwOrLog(tag: String, message: String) {
    if (!Utils.isRelease()) {
        throw IllegalStateException(message)
    } else {
        Log.e(tag, message)
    }
}
