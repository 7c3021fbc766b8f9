package no.peldero.testing

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import no.peldero.core.R
import no.peldero.core.nyheter.pojo.Feed
import no.peldero.core.nyheter.ui.feed.FeedActivity

/** Opens the backend stand-in's feed [name] and taps its card titled [title] (the card's clickable part). */
fun AppTest.clickFeedCard(name: String, title: String): Activity {
    val feed = Intent(app, FeedActivity::class.java)
        .putExtra("FEED_OBJ", Feed(name, server.baseUrl + "api/v2/feeds/$name", false))
    val activity = launch(FeedActivity::class.java, feed).get()
    val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
    val found = ArrayList<View>()
    waitUntil { list.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT); found.isNotEmpty() }
    generateSequence(found.first()) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    return activity
}

/** Calls [method] of a page's JavaScript interface object as the page's script would. */
fun Any.callJs(method: String, arg: String) {
    javaClass.getDeclaredMethod(method, String::class.java).apply { isAccessible = true }.invoke(this, arg)
}
