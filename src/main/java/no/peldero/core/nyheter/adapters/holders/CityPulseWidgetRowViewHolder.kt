/*
 * Fills a horizontal row with one or two city pulse nodes from a CityPulseWidgetRow. Each bind
 * empties the row and then builds new node views. The first node is always added. The second is
 * added only when the row has one. Each node gets a title, message, value, unit and an icon loaded
 * with Coil.
 */
package no.peldero.core.nyheter.adapters.holders

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coil.load
import no.peldero.core.R
import no.peldero.core.cityPulseWidget.CityPulseWidgetNodeView
import no.peldero.core.cityPulseWidget.CityPulseWidgetRow
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class CityPulseWidgetRowViewHolder(parent: ViewGroup,
                                   val analyticsTrackerManager: AnalyticsTrackerManager
) : FeedItemHolder(parent.inflate(R.layout.feed_item_city_pulse_widget_row)) {

    override fun bindHolder(feedItem: FeedItem?, feedName: String?) {
        val cityPulseWidgetRow = feedItem as CityPulseWidgetRow
        // A reused holder still holds the nodes of its last bind, so they are removed first.
        itemView.findViewById<LinearLayout>(R.id.row).removeAllViews()

        // Node views are built fresh on each bind and never reused, because the row was just
        // emptied.
        val cityPulseWidgetNodeView = CityPulseWidgetNodeView(itemView.context)
        cityPulseWidgetNodeView.findViewById<TextView>(R.id.title).text =
            cityPulseWidgetRow.first.title
        cityPulseWidgetNodeView.findViewById<TextView>(R.id.message).text =
            cityPulseWidgetRow.first.message
        cityPulseWidgetNodeView.findViewById<TextView>(R.id.value).text =
            cityPulseWidgetRow.first.value.toString()
        cityPulseWidgetNodeView.findViewById<TextView>(R.id.units).text =
            cityPulseWidgetRow.first.valueMeasurement

        // The icon is requested as a full ARGB_8888 bitmap, and the text fields are set before it
        // loads.
        cityPulseWidgetNodeView.findViewById<ImageView>(R.id.icon).load(cityPulseWidgetRow.first.icon) {
            bitmapConfig(Bitmap.Config.ARGB_8888)
        }

        itemView.findViewById<LinearLayout>(R.id.row).addView(cityPulseWidgetNodeView)

        // When second is null, the row holds only the first node.
        cityPulseWidgetRow.second?.let { second ->
            val cityPulseWidgetNodeViewSecond = CityPulseWidgetNodeView(itemView.context)
            cityPulseWidgetNodeViewSecond.findViewById<TextView>(R.id.title).text = second.title
            cityPulseWidgetNodeViewSecond.findViewById<TextView>(R.id.message).text =
                second.message
            cityPulseWidgetNodeViewSecond.findViewById<TextView>(R.id.value).text =
                second.value.toString()
            cityPulseWidgetNodeViewSecond.findViewById<TextView>(R.id.units).text =
                second.valueMeasurement

            cityPulseWidgetNodeViewSecond.findViewById<ImageView>(R.id.icon)
                .load(second.icon) {
                    bitmapConfig(Bitmap.Config.ARGB_8888)
                }

            itemView.findViewById<LinearLayout>(R.id.row).addView(cityPulseWidgetNodeViewSecond)
        }
    }
}
