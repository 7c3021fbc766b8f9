/*
 * Renders one traffic alert node as a list item built on Groupie: bind fills in the title, two
 * optional texts and an icon, and makes the whole card open the dashboard. Views are looked up on
 * each bind, and each optional text sets its visibility in both branches, so a reused view never
 * keeps text or visibility from a previous alert.
 */
package no.peldero.core.cityPulseWidget

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import no.peldero.core.R
import no.peldero.core.citypulse.dto.CityPulseItemType
import no.peldero.core.citypulse.ui.CityPulseDashboardActivity
import no.peldero.core.gone
import no.peldero.core.onboarding.secondary.GroupieItem
import no.peldero.core.visible
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class CityPulseWidgetWideTrafficAlertCard(
    val alert: CityPulseWidgetNode,
    val cpwTitle: String,
    val cpwHeader: String,
    val analyticsTrackerManager: AnalyticsTrackerManager
) : GroupieItem(R.layout.feed_item_city_pulse_widget_traffic_alert) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        with(viewHolder.itemView) {
            // Opens the dashboard with the widget title and the traffic messages item type, not
            // with this alert's own id.
            setOnClickListener {
                CityPulseDashboardActivity.open(context, cpwTitle, CityPulseItemType.TrafficMessages.value)
            }

            findViewById<TextView>(R.id.title).text = alert.title

            // A null location description hides the message view instead of leaving it blank.
            if(alert.locationDescriptor == null){
                gone(findViewById<TextView>(R.id.message))
            } else {
                visible(findViewById<TextView>(R.id.message))
                findViewById<TextView>(R.id.message).text = alert.locationDescriptor
            }

            if(alert.message != null){
                visible(findViewById<TextView>(R.id.message_location))
                findViewById<TextView>(R.id.message_location).text = alert.message
            } else {
                gone(findViewById<TextView>(R.id.message_location))
            }


            findViewById<ImageView>(R.id.icon).let { view ->
                val uri = alert.icon
                val imageLoader = Coil.imageLoader(view.context)
                // Coil loads the icon URI asynchronously into the ImageView and decodes it to
                // ARGB_8888 bitmaps.
                val request = ImageRequest.Builder(view.context)
                    .data(uri)
                    .target(view)
                    .apply { bitmapConfig(Bitmap.Config.ARGB_8888) }
                    .build()
                imageLoader.enqueue(request)
            }
        }
    }
}
