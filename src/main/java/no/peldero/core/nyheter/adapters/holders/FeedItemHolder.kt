/*
 * Provides the shared base for feed list view holders: each subclass fills its view from a
 * FeedItem in bindHolder and may override the two empty visibility hooks. The base also has
 * helpers that set the item's bottom margin for grouping, turn HTML titles into plain text and
 * read the screen width.
 */
package no.peldero.core.nyheter.adapters.holders

import android.app.Activity
import android.os.Build
import android.text.Html
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import no.peldero.core.nyheter.pojo.FeedItem

abstract class FeedItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    protected var mLastBindTime: Long = 0

    abstract fun bindHolder(feedItem: FeedItem?, feedName: String? = null)

    open fun onBecomeFullyVisible() {}

    open fun onBecomeFullyInvisible() {}

    fun updateDivider(feedItem: FeedItem) {
        // Grouped items other than the last get no bottom margin, so the group sits as one block.
        // The last item of a group, or any ungrouped item, gets 8dp, for example 16 px at density
        // 2.0.
        itemView.layoutParams = if (feedItem.isInGroup && !feedItem.isLastInGroup) {
            (itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = 0
            }
        } else {
            (itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = (8 * itemView.context.resources.displayMetrics.density).toInt()
            }
        }
    }

    protected fun decodeHtmlTitle(title: String): String {
        // FROM_HTML_MODE_COMPACT is available only from API 24 (N). Older versions use the
        // single-argument form. Both return styled text, and toString keeps only the characters.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT).toString()
        } else {
            Html.fromHtml(title).toString()
        }
    }

    /**
     * The value is measured again on every read. The cast throws ClassCastException when the
     * holder's context is not an Activity.
     */
    val displayWidth: Int
        get() {
            val metrics = DisplayMetrics()
            (itemView.context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
            return metrics.widthPixels
        }

    companion object {

        @JvmStatic
        val BIND_PERIOD: Long = 1000
    }
}
