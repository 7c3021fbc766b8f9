/*
 * Converts dp and sp values to pixels from the display metrics of a Context, View or ViewHolder.
 * Int overloads truncate toward zero, e.g. dp(10) at density 2.625 gives 26. Float dp overloads
 * keep the fraction, while Float sp overloads truncate to Int.
 */
package no.peldero.external.utils

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

inline fun Context.dp(value: Int) = (value * resources.displayMetrics.density).toInt()

inline fun Context.dp(value: Float) = value * resources.displayMetrics.density

inline fun View.dp(value: Int) = (value * context.resources.displayMetrics.density).toInt()

inline fun View.dp(value: Float) = value * context.resources.displayMetrics.density

inline fun RecyclerView.ViewHolder.dp(dp: Int): Int {
    return (dp * itemView.context.resources.displayMetrics.density).toInt()
}

/**
 * scaledDensity also includes the user's font scale.
 */
inline fun Context.sp(value: Int) = (value * resources.displayMetrics.scaledDensity).toInt()

inline fun Context.sp(value: Float) = (value * resources.displayMetrics.scaledDensity).toInt()

inline fun View.sp(value: Int) = (value * context.resources.displayMetrics.scaledDensity).toInt()

inline fun View.sp(value: Float) = (value * context.resources.displayMetrics.scaledDensity).toInt()
