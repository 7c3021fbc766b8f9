/*
 * Binds a city pulse alert feed item into an inflated alert row, putting its title and message
 * into two text views and loading its icon into an image view with Coil.
 */
package no.peldero.core.nyheter.adapters.holders

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import coil.load
import no.peldero.core.R
import no.peldero.core.cityPulseWidget.CityPulseWidgetNode
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager
import android.view.ViewGroup

internal class CityPulseWidgetWideViewHolder constructor(parent: ViewGroup,
                                                         val analyticsTrackerManager: AnalyticsTrackerManager) : FeedItemHolder(inflate(parent, R.layout.feed_item_city_pulse_widget_alert)) {

    override fun bindHolder(feedItem: FeedItem?, feedName: String?) {
        // The cast throws ClassCastException when the item is null or not a CityPulseWidgetNode,
        // so only such nodes may be routed to this holder.
        val cityPulseAlertNode = feedItem as CityPulseWidgetNode

        itemView.setOnClickListener {

        }
        itemView.findViewById<TextView>(R.id.title).text = cityPulseAlertNode.title
        itemView.findViewById<TextView>(R.id.message).text = cityPulseAlertNode.message


        itemView.findViewById<ImageView>(R.id.icon).apply {
            load(cityPulseAlertNode.icon) {
                bitmapConfig(Bitmap.Config.ARGB_8888)
            }
        }
    }
}
