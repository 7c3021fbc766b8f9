/*
 * Sets a click listener from a Kotlin lambda; crossinline lets the inlined lambda be captured.
 */
package no.peldero.external.utils

import android.view.View

inline fun View.onClick(crossinline l: (View) -> Unit) = setOnClickListener { l(it) }
