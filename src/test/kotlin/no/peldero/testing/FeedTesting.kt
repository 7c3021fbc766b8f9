package no.peldero.testing

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import no.peldero.core.R
import no.peldero.core.feed.FeedFragment
import no.peldero.core.injection.InjectionUtils
import no.peldero.core.nyheter.pojo.Feed
import no.peldero.core.nyheter.ui.feed.FeedActivity

/**
 * The app's next start, as a new process would run it (stored settings kept): Koin and
 * NewsApp.onCreate again. Process-wide objects of the first start (registered trackers) remain.
 */
fun AppTest.restartApp() {
    InjectionUtils.removeKoin()
    (app as Application).onCreate()
}

/** FeedActivity showing the backend stand-in's feed [name]. */
fun AppTest.feedIntent(name: String, isDefault: Boolean = true): Intent =
    Intent(app, FeedActivity::class.java)
        .putExtra(FeedFragment.FEED_OBJ, Feed(name, server.baseUrl + "api/v2/feeds/$name", isDefault))

/** The feed list in [root], once its first page is shown. */
fun AppTest.feedList(root: View): RecyclerView =
    root.findViewById<RecyclerView>(R.id.recyclerView).also { list -> waitUntil { cards(list).isNotEmpty() } }

fun AppTest.feedList(activity: Activity): RecyclerView = feedList(activity.window.decorView)

/** The items (cards) of a Groupie list, in order. */
fun cards(list: RecyclerView): List<Item<*>> =
    (list.adapter as GroupAdapter<*>).let { adapter -> (0 until adapter.itemCount).map { adapter.getItem(it) } }

/** Scrolls the user's way by [step], without a pause between steps, until [position] is laid out. */
fun scrollTo(list: RecyclerView, position: Int, step: Int = 100): View {
    while (list.findViewHolderForAdapterPosition(position) == null) list.scrollBy(0, step)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}
