package no.peldero.core

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnAttach

/**
 * The padding a view had before any window insets were applied to it.
 */
class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)

/**
 * Calls [block] with every window insets pass, handing it the padding the view had when this was
 * called, so repeated passes can build on that instead of on padding already changed.
 */
fun View.doOnApplyWindowInsets(block: (View, WindowInsetsCompat, InitialPadding) -> WindowInsetsCompat) {
    val initialPadding = InitialPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        block(view, insets, initialPadding)
    }
    // A view gets insets only while attached, so the request waits for the attach.
    doOnAttach { ViewCompat.requestApplyInsets(it) }
}

/**
 * Adds the safe area insets (system bars and display cutout) to the initial padding on the chosen
 * sides. In a window that does not draw behind the bars these insets are already used up, so only
 * edge-to-edge screens see a change. The insets are passed on unconsumed.
 */
fun View.applySafeInsets(
    left: Boolean = false,
    top: Boolean = false,
    right: Boolean = false,
    bottom: Boolean = false
) {
    doOnApplyWindowInsets { view, windowInsets, initial ->
        val safe = windowInsets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        view.setPadding(
            initial.left + if (left) safe.left else 0,
            initial.top + if (top) safe.top else 0,
            initial.right + if (right) safe.right else 0,
            initial.bottom + if (bottom) safe.bottom else 0
        )
        windowInsets
    }
}

fun gone(view: View) {
    view.visibility = View.GONE
}

fun visible(view: View) {
    view.visibility = View.VISIBLE
}

/**
 * A null resource clears the text, so a recycled view does not keep an old one.
 */
fun TextView.setText(@StringRes resId: Int?) {
    if (resId == null) {
        text = ""
    } else {
        setText(resId)
    }
}
