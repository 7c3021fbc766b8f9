/*
 * Shows a single widget node, used as an alert, as a wide card. The whole card is one click
 * target: it logs an Alerts widget click and opens the dashboard on the Text item type. Unlike the
 * row nodes, the message is set as plain text with no tag substitution or HTML rendering, and no
 * value or units are shown.
 */
package no.peldero.core.feed.items

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import no.peldero.core.R
import no.peldero.core.cityPulseWidget.CityPulseWidgetNode
import no.peldero.core.citypulse.dto.CityPulseItemType
import no.peldero.core.citypulse.ui.CityPulseDashboardActivity
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.onboarding.secondary.GroupieItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class CityPulseWidgetWideCard(
        val alert: CityPulseWidgetNode,
        val cpwTitle: String,
        val cpwHeader: String,
        val analyticsTrackerManager: AnalyticsTrackerManager
) : GroupieItem(R.layout.feed_item_city_pulse_widget_alert) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        with(viewHolder.itemView) {
            // The click listener is set again on every bind, so a recycled view always opens the
            // dashboard for the current card's title.
            setOnClickListener {
                analyticsTrackerManager.trackCityPulseWidgetClicked(cpwHeader, AnalyticsConstants.CityPulseWidgetType.Alerts)
                CityPulseDashboardActivity.open(context, cpwTitle, CityPulseItemType.Text.value)
            }

            findViewById<TextView>(R.id.title).text = alert.title
            findViewById<TextView>(R.id.message).text = alert.message

            findViewById<ImageView>(R.id.icon).load(alert.icon) {
                bitmapConfig(Bitmap.Config.ARGB_8888)
            }
        }
    }
}
