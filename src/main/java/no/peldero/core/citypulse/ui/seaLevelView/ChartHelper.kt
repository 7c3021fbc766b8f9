/*
 * Maps integer sea-level values to vertical pixel offsets in a chart of fixed pixel height, with
 * maxValue at offset 0 and larger offsets for lower values. init computes the pixels per unit
 * once. getMargin turns a value into a top margin, which both public methods use. spreadNumbers
 * lays out the scale labels in a FrameLayout, and moveChartView positions a view inside a
 * ConstraintLayout.
 */
package no.peldero.core.citypulse.ui.seaLevelView

import android.content.Context
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import kotlin.math.roundToInt

import no.peldero.core.R

class ChartHelper(val context: Context, private val maxValue: Int, private val minValue: Int) {

    private val rulerHeight = context.resources.getDimensionPixelSize(R.dimen.sea_level_chart_height)
    private val chartHeight = context.resources.getDimensionPixelSize(R.dimen.sea_level_chart_height)
    private var step = 0F

    init {
        val range = this.maxValue - this.minValue
        // For example, a height of 400 px with max 300 and min -100 gives a range of 400 and a
        // step of 1.0. Equal min and max give a step of 0, so every value maps to margin 0.
        step = if (range == 0) 0F else rulerHeight.toFloat().div(range)

        Log.w("KARI", "step: $step min $minValue max $maxValue ${rulerHeight}")
    }

    private fun getMargin(value: Int): Int {
        // Pixel distance below maxValue, rounded. With a step of 1.0 and max 300, the value 0
        // gives 300, and values above max give negative margins.
        return ((maxValue - value) * step).roundToInt()
    }

    private fun getNumbers(): Array<Int> {
        // -100..300 in steps of 25
        val numbers = IntArray(17) { -100 + (25 * it) }
        // Keeps ticks more than 5 below max and at least 6 above min, so they do not crowd the end
        // labels. For example, max 120 and min -20 give [120, 0, 25, 50, 75, 100, -20].
        return arrayOf(maxValue, *(numbers.filter { it < (maxValue - 5) && it >= (minValue + 6) }).toTypedArray(), minValue)
    }

    fun spreadNumbers(numbersPanel: FrameLayout) {
        // Clears earlier labels so that repeated calls do not stack them.
        numbersPanel.removeAllViews()
        val numbers = getNumbers()
        numbers.forEach { integer ->
            val view = TextView(context).apply {
                // Zero shows the base-level string instead of "0".
                text = if (integer == 0) context.getString(R.string.city_pulse__water_level__base_level) else "$integer"
                // The setTextAppearance overload without a context exists only from API 23, so
                // older devices use the context overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setTextAppearance(R.style.SeaLevelNumbers)
                } else {
                    setTextAppearance(context, R.style.SeaLevelNumbers)
                }
            }
            val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.END
                view.gravity = Gravity.END
                topMargin = getMargin(integer)
            }
            numbersPanel.addView(view, lp)
        }
    }

    fun moveChartView(view: View, value: Int) {
        // The view must have ConstraintLayout.LayoutParams, or this cast throws a
        // ClassCastException.
        val lp = view.layoutParams as ConstraintLayout.LayoutParams
        val margin = getMargin(value)
        // Margins below 1 become 0 and margins past chartHeight become chartHeight, so values above
        // max sit at the top and values below min at the bottom.
        lp.topMargin = when (margin) {
            in 1..chartHeight -> margin
            in chartHeight..Int.MAX_VALUE -> chartHeight
            else -> 0
        }
        // Assigning the params back requests a new layout, so the new margin takes effect.
        view.layoutParams = lp
    }
}
