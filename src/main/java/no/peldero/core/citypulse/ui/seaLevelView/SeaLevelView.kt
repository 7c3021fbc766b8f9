/*
 * Builds a one-time Android view for a sea-level item. It inflates a layout and fills a header
 * text with the current reading, an arrow icon and the update time. It passes the item's range to
 * ChartHelper to lay out the scale, vBase and vWave, and it adds one tab button per forecast day.
 * Callers use the companion inflate, which creates an instance and runs the private inflate once.
 * That method stores the root in `view`, which every later step reads, so it must be set before
 * checkDanger, addForecastButtons or applyForecastForDay run. Tapping a tab hides the four
 * forecast slots and refills them from predictions.byDate under that tab's key.
 */
package no.peldero.core.citypulse.ui.seaLevelView

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import no.peldero.core.R
import no.peldero.core.citypulse.dto.DateForecast
import no.peldero.core.citypulse.dto.Predictions
import no.peldero.core.citypulse.dto.SubItem
import no.peldero.core.citypulse.dto.TabInfo

class SeaLevelView(val item: SubItem, val context: Context) {

    /**
     * Resolved once and shared by the header colour and by forecast values flagged with
     * dangerTideLevel.
     */
    private val dangerColor = ContextCompat.getColor(context, R.color.red)
    /**
     * Stays null until inflate runs, and also stays null if the inflated root is not a ViewGroup;
     * in that case checkDanger, addForecastButtons and applyForecastForDay do nothing.
     */
    private var view: ViewGroup? = null
    private var currForecast: DateForecast? = null

    /**
     * One listener serves every tab. It clears isSelected on all children of buttonsPanel, marks
     * the tapped one, and passes its tag (the byDateTabs key) to applyForecastForDay.
     */
    private val forecastDayClickListener = View.OnClickListener { btn ->
        view?.let {
            val panel = it.findViewById<LinearLayout>(R.id.buttonsPanel)
            panel.children.forEach { child -> child.isSelected = false }
            btn.isSelected = true
            applyForecastForDay(btn?.tag.toString())
        }
    }

    private fun inflate(): View {
        // The layout is inflated without a parent, so the caller decides where the returned view
        // goes.
        val v: View = LayoutInflater.from(context).inflate(R.layout.sea_level_subitem, null, false)
        view = v as? ViewGroup

        // formatCurrentValue reads only item and context, so it does not depend on `view` being
        // set.
        v.findViewById<TextView>(R.id.tvCurrentValue).text = formatCurrentValue()

        v.findViewById<ConstraintLayout>(R.id.seaPanel).clipToOutline = true

        val panel = v.findViewById<LinearLayout>(R.id.buttonsPanel)
        // Clears any children from the layout before the tab buttons are added.
        panel.removeAllViews()

        val tvDesc = v.findViewById<TextView>(R.id.forecastDescription)
        tvDesc.text = item.forecast?.predictions?.description ?: ""

        // This must run after `view` is assigned, because it builds the tabs through `view` and
        // immediately applies the first day.
        addForecastButtons(item.forecast?.predictions)
        checkDanger()

        // The range falls back to 120 and -30 when the item has no max_value or min_value.
        val drawTool = ChartHelper(v.context, item.max_value ?: 120, item.min_value ?: -30)
        val numbersPanel = v.findViewById<FrameLayout>(R.id.numbersPanel)
        drawTool.spreadNumbers(numbersPanel)

        drawTool.moveChartView(v.findViewById<View>(R.id.vBase), 0)

        // A missing value becomes 0, but a string that is not an integer, such as "12.5", makes
        // toInt throw NumberFormatException.
        val seaLevel = (item.value?.value ?: "0").toInt()
        drawTool.moveChartView(v.findViewById<View>(R.id.vWave), seaLevel)

        return v
    }

    /**
     * This only adds the danger border and never resets it, because each view is built once.
     */
    private fun checkDanger() {
        view?.also {
            if (item.dangerTideLevel == true) {
                it.findViewById<TextView>(R.id.tvCurrentValue).setBackgroundResource(R.drawable.sea_level_rounded_border_danger)
            }
        }
    }

    private fun formatCurrentValue(): CharSequence {

        // scaledDensity makes the text follow the user's font scale; for example, 20 × 2.0 gives
        // 40 px.
        val sizeBig = (20 * context.resources.displayMetrics.scaledDensity).toInt()
        val sizeSmall = (12 * context.resources.displayMetrics.scaledDensity).toInt()
        // The leading space is a placeholder that applyImageSpan later covers with the arrow icon
        // at index 0.
        val builderBig = SpannableStringBuilder(" ").append(item.value?.value).append(" ").append(item.value?.unit)
        applySpan(builderBig, AbsoluteSizeSpan(sizeBig))
        applySpan(builderBig, StyleSpan(Typeface.BOLD))
        applySpan(builderBig, ForegroundColorSpan(if (item.dangerTideLevel == true) dangerColor else Color.parseColor("#333333")))

        // This must run before builderSmall is appended, while index 0 is still the placeholder
        // space.
        applyImageSpan(builderBig, item)

        // createdAt is shown as hours and minutes in the device locale.
        val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(item.createdAt)
        val builderSmall = SpannableStringBuilder()
        builderSmall.append("\n")
            .append(item.message)
            .append("\n")
            .append(context.getString(R.string.city_pulse__widget__last_update_label))
            .append(" ").append(time)

        applySpan(builderSmall, AbsoluteSizeSpan(sizeSmall))

        // The header spans were set with SPAN_EXCLUSIVE_EXCLUSIVE, so they do not extend over this
        // appended text, which keeps its 12sp size.
        builderBig.append(builderSmall)

        return builderBig
    }


    /**
     * The span covers only the text present at call time; anything appended later stays unstyled
     * by it.
     */
    private fun applySpan(s: SpannableStringBuilder, spanStyle: Any) {
        s.setSpan(spanStyle, 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // Replaces the leading space with an up/down arrow icon
    private fun applyImageSpan(s: SpannableStringBuilder, item: SubItem) {
        // The icon uses density rather than scaledDensity, so it stays 24dp whatever the font
        // scale.
        val sizeInPx = (24 * context.resources.displayMetrics.density).toInt()

        // A flag of "low" picks the down arrow; any other value, including null, picks the up
        // arrow.
        val drawable: Drawable? = ContextCompat.getDrawable(
            context,
            if (item.flag == "low") R.drawable.ic_down else R.drawable.ic_up
        )

        if (item.dangerTideLevel == true) {
            drawable?.setTint(ContextCompat.getColor(context, R.color.red))
        } else {
            drawable?.setTintList(null)
        }
        drawable?.setBounds(0, 0, sizeInPx, sizeInPx)
        // This throws if the drawable resource cannot be loaded.
        val arrowSpan: ImageSpan = ImageSpan(drawable!!, ImageSpan.ALIGN_BOTTOM)

        // The span covers only the first character, which is the placeholder space.
        s.setSpan(arrowSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    private fun addForecastButtons(predictions: Predictions?) {
        // This pass finds the first forecast, across all days, whose time is after now. For
        // example, with times 06:00, 12:00 and 18:00 and now at 10:00, it picks 12:00. If now is
        // after every time, the field keeps its previous value.
        val now = Date()
        predictions?.byDate?.also { byDate ->

            val predictionList = mutableListOf<DateForecast>()
            byDate.forEach {
                predictionList.addAll(it.value)
            }
            val predictionListSorted = predictionList.sortedBy { it.time }

            predictionListSorted.forEachIndexed { i, forecast ->
                if (i > 0 && i < predictionListSorted.size) {
                    if (now.after(predictionListSorted[i - 1].time) && now.before(forecast.time)) {
                        currForecast = forecast
                    }
                } else if (i == 0) {
                    if (now.before(forecast.time)) {
                        currForecast = forecast
                    }
                }
            }

        }

        view?.also { v ->

            predictions?.let {

                // Tabs come only from byDateTabs; when that map or predictions is null, the panel
                // is left empty.
                if (it.byDateTabs != null) {
                    val predictionList = mutableListOf<Pair<String, TabInfo>>()
                    it.byDateTabs.toList().also { predictionList.addAll(it) }

                    // Tabs are ordered by TabInfo.position, and compareValues places a null
                    // position before any number.
                    val predictionListSorted = predictionList.sortedWith(object : Comparator<Pair<String, TabInfo>> {
                        override fun compare(object1: Pair<String, TabInfo>, object2: Pair<String, TabInfo>): Int {
                            return compareValues(object1.second.position, object2.second.position)
                        }
                    })

                    // The first tab in sorted order starts selected, and its day is applied at
                    // once so the slots are filled when the view opens. Every later tab gets a
                    // 16dp left margin.
                    var first = true
                    predictionListSorted.forEach { element ->
                        //create button
                        val btn = TextView(v.context)
                        btn.text = element.second.title?.toUpperCase(Locale.getDefault())
                        // The tag holds the byDateTabs key, which applyForecastForDay uses to look
                        // up byDate.
                        btn.tag = element.first
                        btn.gravity = Gravity.START or Gravity.CENTER_VERTICAL

                        // The width wraps the title; the height is fixed at 32dp.
                        val lpView = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        lpView.height = (32 * btn.context.resources.displayMetrics.density).toInt()

                        if (first) {
                            first = false
                            btn.isSelected = true
                            applyForecastForDay(element.first)
                        } else {
                            lpView.leftMargin = (16 * v.context.resources.displayMetrics.density).toInt()
                        }
                        // The themed getColorStateList overload exists only from API 23; older
                        // devices use the overload without a theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            btn.setTextColor(v.context.resources.getColorStateList(R.color.btn_title_active, v.context.theme))
                        } else {
                            btn.setTextColor(v.context.resources.getColorStateList(R.color.btn_title_active))
                        }
                        btn.setBackgroundResource(R.drawable.forecast_button_bkg)

                        btn.setOnClickListener(forecastDayClickListener)

                        v.findViewById<LinearLayout>(R.id.buttonsPanel).addView(btn, lpView)
                    }

                } else {
                    v.findViewById<LinearLayout>(R.id.buttonsPanel).removeAllViews()
                }

            } ?: run {
                v.findViewById<LinearLayout>(R.id.buttonsPanel).removeAllViews()
            }
        }
    }

    private fun applyForecastForDay(day: String) {
        val v = view ?: return

        // All four slots are hidden first so that a day with fewer entries does not keep slots
        // left over from the previous day.
        v.findViewById<View>(R.id.forecast1).visibility = View.GONE
        v.findViewById<View>(R.id.forecast2).visibility = View.GONE
        v.findViewById<View>(R.id.forecast3).visibility = View.GONE
        v.findViewById<View>(R.id.forecast4).visibility = View.GONE

        item.forecast?.also {
            it.predictions?.byDate?.get(day)?.forEachIndexed { i, dateForecast ->
                val viewForecast = when (i) {
                    0 -> v.findViewById<View>(R.id.forecast1)
                    1 -> v.findViewById<View>(R.id.forecast2)
                    2 -> v.findViewById<View>(R.id.forecast3)
                    else -> v.findViewById<View>(R.id.forecast4)
                }

                applyForecastValue(viewForecast, dateForecast)
            }
        }
    }

    private fun applyForecastValue(vForecast: View, dateForecast: DateForecast) {
        val now = Date()

        var masterColor = ContextCompat.getColor(context, R.color.masterBlack)
        var secondaryColor = ContextCompat.getColor(context, R.color.masterBlack75)

        // Elvis binds tighter than `<`, so a null time counts as 0 and the forecast is greyed as
        // past.
        when (dateForecast.time?.time ?: 0L < now.time) {
            true -> {
                masterColor = ContextCompat.getColor(context, R.color.grey)
                secondaryColor = masterColor
            }
            false -> Unit
        }


        // Danger overrides grey only for the value and the logo. The small lines keep
        // secondaryColor, which is grey for past forecasts.
        when (dateForecast.dangerTideLevel == true) {
            // Danger colours the value red even for past forecasts.
            true -> {
                masterColor = dangerColor
            }
            false -> Unit
        }

        vForecast.background = null
        vForecast.findViewById<View>(R.id.vLogo).setBackgroundResource(
            if (dateForecast.flag == "low")
                R.drawable.ic_low_tide
            else
                R.drawable.ic_high_tide
        )


        vForecast.visibility = View.VISIBLE

        // The value uses 14sp and the message and time use 10sp, both following the font scale.
        val sizeBig = (14 * context.resources.displayMetrics.scaledDensity).toInt()
        val sizeSmall = (10 * context.resources.displayMetrics.scaledDensity).toInt()
        val builderBig = SpannableStringBuilder()
        builderBig.append(dateForecast.value.toString()).append(" ").append(dateForecast.measureUnit)
        applySpan(builderBig, AbsoluteSizeSpan(sizeBig))
        applySpan(builderBig, ForegroundColorSpan(masterColor))

        // The logo is tinted to match the value colour, so it turns grey when past and red when in
        // danger.
        vForecast.findViewById<View>(R.id.vLogo).backgroundTintList = ColorStateList.valueOf(masterColor)


        val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(dateForecast.time)
        val builderSmall = SpannableStringBuilder()
        builderSmall.append("\n")
            .append(dateForecast.message)
            .append("\n")
            .append(time)

        applySpan(builderSmall, AbsoluteSizeSpan(sizeSmall))
        applySpan(builderSmall, ForegroundColorSpan(secondaryColor))

        // The small lines carry their own size and colour spans, so appending them after the
        // value's spans keeps both styles apart.
        builderBig.append(builderSmall)

        vForecast.findViewById<TextView>(R.id.tvValue).text = builderBig

    }

    companion object {
        /**
         * Each call makes a new instance, whose state stays tied to the returned view through the
         * tab click listener.
         */
        fun inflate(item: SubItem, context: Context): View {
            return SeaLevelView(item, context).inflate()
        }
    }
}
