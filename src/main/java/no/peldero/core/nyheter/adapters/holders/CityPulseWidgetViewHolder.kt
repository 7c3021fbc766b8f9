/*
 * Shows a city pulse entry with its message and category icon. A click records analytics and opens
 * the dashboard for the entry's menu item.
 */
package no.peldero.core.nyheter.adapters.holders

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import coil.load
import no.peldero.core.R
import no.peldero.core.citypulse.dto.CityPulseFeedItem
import no.peldero.core.citypulse.ui.CityPulseDashboardActivity
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class CityPulseWidgetViewHolder(parent: ViewGroup,
                                val analyticsTrackerManager: AnalyticsTrackerManager
) : FeedItemHolder(parent.inflate(R.layout.feed_item_city_pulse_widget)) {

    var data: CityPulseFeedItem? = null

    override fun bindHolder(feedItem: FeedItem?, feedName: String?) {
        // The safe cast makes data null for any other item type or for null.
        data = feedItem as? CityPulseFeedItem

        // The click handler captures this bind's item, so a click opens that item's menu entry.
        data?.let { d ->
            itemView.setOnClickListener {
                analyticsTrackerManager.trackCityPulseWidgetClicked(d.menuItem.name, null)
                CityPulseDashboardActivity.open(itemView.context, d.menuItem.name)
            }
        }

        val iconUrl = data?.category?.icon
        // The fixed fallback text is shown when data or its message is null.
        val cityName = data?.message ?: "¯\\_(ツ)_/¯"

        itemView.findViewById<TextView>(R.id.cityNameTextView).text = cityName
        // The placeholder drawable shows while the icon loads, and the same drawable is shown if
        // the load fails.
        itemView.findViewById<ImageView>(R.id.icon).load(iconUrl) {
            bitmapConfig(Bitmap.Config.ARGB_8888)
            placeholder(R.drawable.ic_pulse_light)
            error(R.drawable.ic_pulse_light)
        }
    }
}
