/*
 * Handles a tap on a group header. It opens FeedActivity with a Feed built from the group's title
 * and link under the FEED_OBJ extra, then reports the title to analytics. The activity is started
 * before the event is tracked.
 */
package no.peldero.core.nyheter.adapters.holders

import android.content.Context
import android.content.Intent
import no.peldero.core.nyheter.pojo.Feed
import no.peldero.core.nyheter.pojo.GroupNewsItem
import no.peldero.core.nyheter.ui.feed.FeedActivity
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

object GroupHelper {

    fun onClick(item: GroupNewsItem, context: Context, analyticsTrackerManager: AnalyticsTrackerManager) {
        handleStreamClick(Feed(item.title, item.link, false),  context)
        val title = item.title
        sendGroupClickGAEvent(title, analyticsTrackerManager)
    }

    private fun handleStreamClick(streamFeed: Feed?, context: Context) {
        val intent = Intent(context, FeedActivity::class.java)
        intent.putExtra("FEED_OBJ", streamFeed)
        context.startActivity(intent)
    }

    private fun sendGroupClickGAEvent(title: String, analyticsTrackerManager: AnalyticsTrackerManager) {
        analyticsTrackerManager.trackContentBlockOpened(title)
    }
}
