/*
 * Each bind replaces the tap handler, which tracks the click and opens the dashboard using the
 * menu item's name for both, then fills in the message text and loads the category icon with Coil.
 */
package no.peldero.core.feed.items

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView

import coil.load

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import no.peldero.core.R
import no.peldero.core.citypulse.dto.CityPulseFeedItem
import no.peldero.core.citypulse.ui.CityPulseDashboardActivity
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

/**
 * Feed card showing a City Pulse message with its category icon; opens the dashboard on click.
 */
class CityPulseWidgetLegacyCard(
    private val data: CityPulseFeedItem,
    private val analyticsTrackerManager: AnalyticsTrackerManager,
) : FeedCard(R.layout.feed_item_city_pulse_widget) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.apply {
            setOnClickListener {
                analyticsTrackerManager.trackCityPulseWidgetClicked(data.menuItem.name, null)
                CityPulseDashboardActivity.open(context,
                    data.menuItem.name)
            }

            findViewById<TextView>(R.id.cityNameTextView).apply {
                // A null message becomes empty text, so a recycled view drops the previous card's
                // message.
                text = data.message ?: ""
            }

            findViewById<ImageView>(R.id.icon).apply {
                // The same pulse drawable is shown while the icon loads and again if the icon
                // cannot be loaded.
                load(data.category.icon) {
                    bitmapConfig(Bitmap.Config.ARGB_8888)
                    placeholder(R.drawable.ic_pulse_light)
                    error(R.drawable.ic_pulse_light)
                }
            }
        }
    }
}
