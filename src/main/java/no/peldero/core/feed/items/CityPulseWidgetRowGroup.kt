/*
 * Builds one feed row of the city pulse widget inside a recycled row layout. bind clears the row,
 * sets its bottom padding, then adds either two node views or one node view plus a see-more
 * button, so the row always ends up with exactly two children. composeNode fills each node: it
 * puts bold tag values into the message, renders it as HTML, dims nodes that have no value, and
 * opens the dashboard when a node with a value is tapped. Every tap is logged through
 * analyticsTrackerManager using cpwHeader before the dashboard is opened with cpwTitle.
 */
package no.peldero.core.feed.items

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import coil.load
import com.google.gson.JsonObject
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import no.peldero.core.DateTimeUtils
import no.peldero.core.R
import no.peldero.core.cityPulseWidget.CityPulseWidgetNode
import no.peldero.core.cityPulseWidget.CityPulseWidgetNodeView
import no.peldero.core.cityPulseWidget.CityPulseWidgetRow
import no.peldero.core.cityPulseWidget.CityPulseWidgetSeeMoreView
import no.peldero.core.citypulse.ui.CityPulseDashboardActivity
import no.peldero.core.nyheter.core.FeedItemType
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.onboarding.secondary.GroupieItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class CityPulseWidgetRowGroup(
        private val items: CityPulseWidgetRow,
        private val cpwTitle: String,
        private val cpwHeader: String,
        val analyticsTrackerManager: AnalyticsTrackerManager
) : GroupieItem(R.layout.feed_item_city_pulse_widget_row) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        with(viewHolder.itemView) {
            // Groupie reuses item views, so the row has to be emptied first, or nodes from an
            // earlier bind would pile up beside the new ones.
            findViewById<LinearLayout>(R.id.row).removeAllViews()

            // These values are in dp. The last row of a group gets more space below it than the
            // rows above it.
            val bottomPadding = if (items.isLastInGroup) 16 else 12
            setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    (bottomPadding * context.resources.displayMetrics.density).toInt()
            )

            val firstNode = composeNode(items.first, this)
            findViewById<LinearLayout>(R.id.row).addView(firstNode)

            val second = items.second
            val secondNode = if (second != null) composeNode(second, this).also {
                findViewById<LinearLayout>(R.id.row).addView(it)
            } else null

            // The see-more button only fills the second slot when there is no second node, so a
            // full row never shows it.
            if (secondNode == null) {
                val seeMoreButton = composeSeeMoreButton(this)
                findViewById<LinearLayout>(R.id.row).addView(seeMoreButton)
            }
        }
    }

    // Replaces each "[key]" in the message with its bold value, formatting date values first
    private fun replaceMessageTagsWithValues(message: String?, tags: List<JsonObject>): String {
        val tagsWithValue = mutableMapOf<String, String>()
        tags.forEach {
            val entrySet = it.entrySet()
            entrySet.forEach { entry ->
                val entryKey = entry.key
                // A tag key that appears again in a later tag object overwrites the earlier value,
                // so only the last value for a key is used.
                var entryValue = entry.value.asString
                if (DateTimeUtils.isValidDate(entryValue)) {
                    entryValue = DateTimeUtils.formatDate(entryValue)
                }
                tagsWithValue[entryKey] = entryValue
            }
        }

        var messageWithValues = message
        tagsWithValue.keys.forEach {
            val tag = "[$it]"
            val tagValue = "<b>${tagsWithValue[it]}</b>"
            // Each "[key]" is replaced by "<b>value</b>", which the HTML rendering in composeNode
            // then shows as bold. A key that never appears in the message leaves the message
            // unchanged.
            messageWithValues = messageWithValues?.replace(tag, tagValue)
        }

        return messageWithValues ?: ""
    }

    private fun composeNode(item: CityPulseWidgetNode, parent: View): View {
        val context = parent.context
        val nodeView = CityPulseWidgetNodeView(context)

        // Every message tag must be a JSON object; Gson throws on any other element here.
        val tagsList = item.messageTags.map { it.asJsonObject }
        val message = replaceMessageTagsWithValues(item.message, tagsList)

        nodeView.findViewById<TextView>(R.id.title).text = item.title
        nodeView.findViewById<TextView>(R.id.message).text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)
        // A missing value shows "--" and is paired with the dimmed, non-clickable state set below.
        nodeView.findViewById<TextView>(R.id.value).text = item.value?.toString() ?: "--"

        nodeView.alpha = if (item.value != null) 1F else 0.54F

        if (item.value != null) {
            nodeView.isClickable = true
            nodeView.setOnClickListener {
                // The analytics type is null for any item type outside the four mapped in
                // toAnalyticsValue, but the dashboard still opens using the type's name.
                analyticsTrackerManager.trackCityPulseWidgetClicked(cpwHeader, item.type.toAnalyticsValue())
                CityPulseDashboardActivity.open(context, cpwTitle, item.type.name)
            }
        } else {
            // This is set explicitly because the view may be bound again, so a node without a
            // value never keeps the click state from an earlier bind.
            nodeView.isClickable = false
        }

        nodeView.findViewById<TextView>(R.id.units).text =
                if (item.type == FeedItemType.WATER_TEMPERATURE) "\u00b0C" else item.valueMeasurement

        nodeView.findViewById<ImageView>(R.id.icon).load(item.icon) {
            bitmapConfig(Bitmap.Config.ARGB_8888)
        }

        return nodeView
    }

    /**
     * Maps only snowplow, water temperature, alerts and sea level to analytics widget types and
     * returns null for the rest.
     */
    private fun FeedItemType.toAnalyticsValue(): AnalyticsConstants.CityPulseWidgetType? {
        return when (this) {
            FeedItemType.SNOWPLOW -> AnalyticsConstants.CityPulseWidgetType.SnowPlow
            FeedItemType.WATER_TEMPERATURE -> AnalyticsConstants.CityPulseWidgetType.WaterTemperature
            FeedItemType.ALERTS -> AnalyticsConstants.CityPulseWidgetType.Alerts
            FeedItemType.SEA_LEVEL -> AnalyticsConstants.CityPulseWidgetType.SeaLevel
            else -> null
        }
    }

    private fun composeSeeMoreButton(parent: View): CityPulseWidgetSeeMoreView {
        val context = parent.context
        val buttonView = CityPulseWidgetSeeMoreView(context)

        // With no item type here, the click is tracked with a null widget type and the dashboard
        // opens without a preselected type.
        buttonView.setOnClickListener {
            analyticsTrackerManager.trackCityPulseWidgetClicked(cpwHeader, null)
            CityPulseDashboardActivity.open(context, cpwTitle)
        }

        return buttonView
    }
}
