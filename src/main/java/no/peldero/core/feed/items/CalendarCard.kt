/*
 * Shows one calendar event as a feed card and opens CalendarActivity for it on tap. Each bind sets
 * the click listener again. The image and texts are redrawn only when the view's tag does not
 * already hold an item with the same uuid, so rebinding the same event does not reload its cover.
 * handleCalendarUrl tracks the open and starts the activity only when the event has a link.
 */
package no.peldero.core.feed.items

import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import kotlinx.android.synthetic.main.feed_item_calendar.view.*

import no.peldero.core.R
import no.peldero.core.nyheter.helpers.picasso.PicassoProvider
import no.peldero.core.nyheter.pojo.CalendarItem
import no.peldero.core.nyheter.pojo.Trackable
import no.peldero.core.nyheter.ui.calendar.CalendarActivity
import no.peldero.core.nyheter.utils.DateConverter
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class CalendarCard(
    private val calendarItem: CalendarItem,
    private val analyticsTrackerManager: AnalyticsTrackerManager
) : FeedCard(R.layout.feed_item_calendar) {

    private fun handleCalendarUrl(calendarItem: CalendarItem, view: View) {
        // TextUtils.isEmpty is also true for null, so an event without a link makes the tap do
        // nothing and sends no tracking, and the link!! below cannot throw.
        if (!TextUtils.isEmpty(calendarItem.link)) {
            analyticsTrackerManager.trackEventOpened(calendarItem.title, calendarItem.link)
            val intent = Intent(view.context, CalendarActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("TRACKABLE", Trackable.getInstance(calendarItem.link!!))
            intent.putExtra("CALENDAR_ITEM", calendarItem)
            view.context.startActivity(intent)
        }
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.let { itemView ->
            itemView.setOnClickListener {
                handleCalendarUrl(calendarItem, itemView)
            }

            // A missing tag or a tag of another type gives null here, and null != true forces a
            // full bind.
            val currentTag = itemView.tag as? CalendarItem
            if (currentTag?.equalsUuid(calendarItem) != true) {
                itemView.tag = calendarItem

                itemView.ivCoverPhoto.setImageDrawable(null)
                val width: Int = displayWidth(itemView)
                // The height keeps a 16:9 ratio of the width; for example 1080 px gives 1080*9/16
                // = 607 by integer division, and onlyScaleDown leaves smaller images at their own
                // size.
                PicassoProvider(itemView.context).instance
                    .load(calendarItem.image)
                    .centerCrop()
                    .resize(width, width * 9 / 16)
                    .onlyScaleDown()
                    .into(itemView.ivCoverPhoto)

                itemView.ivCoverPhoto.visibility = View.VISIBLE
                itemView.tvTitle.text = decodeHtmlTitle(calendarItem.title)
                itemView.tvDate.text = DateConverter.convertCalendarDate(calendarItem.occurrenceDate)
                itemView.tvOrganizer.text = calendarItem.organizerName
                itemView.tvOrganizer.visibility = when {
                    calendarItem.organizerName.isNullOrEmpty() -> View.GONE
                    else -> View.VISIBLE
                }
            }
        }
    }
}
