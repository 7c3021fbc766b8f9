/*
 * Binds a group header that leads to the City Pulse dashboard. It shows the arrow and sets the
 * group's title. On tap it tracks the click under the group title but opens the dashboard with
 * cpwTitle, so the tracked name and the dashboard argument can differ.
 */
package no.peldero.core.feed.items

import android.view.View
import android.widget.TextView

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import no.peldero.core.R
import no.peldero.core.citypulse.ui.CityPulseDashboardActivity
import no.peldero.core.nyheter.pojo.GroupNewsItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class CityPulseWidgetHeaderItem(
    private val group: GroupNewsItem,
    private val analyticsTrackerManager: AnalyticsTrackerManager,
    private val cpwTitle: String,
) : FeedCard(R.layout.feed_item_group_header) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.let { itemView ->
            itemView.findViewById<View>(R.id.vArrow).visibility = View.VISIBLE
            itemView.setOnClickListener {
                analyticsTrackerManager.trackCityPulseWidgetClicked(group.title, null)
                CityPulseDashboardActivity.open(it.context, cpwTitle)
            }

            itemView.findViewById<TextView>(R.id.tvTitle).text = group.title
        }
    }
}
