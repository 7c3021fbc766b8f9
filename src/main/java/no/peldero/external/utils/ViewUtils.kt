/*
 * Sets a TextView's text appearance through the API suited to the SDK level, and exposes the
 * child-sequence classes as View extensions.
 */
package no.peldero.external.utils

import android.os.Build
import android.view.View
import android.widget.TextView

/**
 * Write-only: reading it throws IllegalStateException.
 */
var TextView.textAppearance: Int
    get() = throw IllegalStateException("noGetter")
    set(value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTextAppearance(value)
        } else {
            @Suppress("DEPRECATION")
            setTextAppearance(context, value)
        }
    }

/**
 * Yields an empty sequence for a view that is not a ViewGroup.
 */
fun View.childrenRecursiveSequence(): Sequence<View> {
    return ViewChildrenRecursiveSequence(this)
}

fun View.childrenSequence(): Sequence<View> {
    return ViewChildrenSequence(this)
}
