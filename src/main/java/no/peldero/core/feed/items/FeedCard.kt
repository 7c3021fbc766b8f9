/*
 * Abstract base for feed cards built on a Groupie item with a given layout, giving subclasses
 * helpers for display width, plain text from HTML titles and bottom margins that mark where a
 * group ends.
 */
package no.peldero.core.feed.items

import android.app.Activity
import android.os.Build
import android.text.Html
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.onboarding.secondary.GroupieItem

abstract class FeedCard(@LayoutRes layoutRes: Int) : GroupieItem(layoutRes) {

    /**
     * Requires the view's context to be an Activity, since the width is read from its window
     * manager.
     */
    protected fun displayWidth(itemView: View): Int {
        val displaymetrics = DisplayMetrics()
        (itemView.context as Activity).windowManager.defaultDisplay.getMetrics(displaymetrics)
        return displaymetrics.widthPixels
    }

    protected fun decodeHtmlTitle(title: String): String {
        // On API 24 and later, compact mode is used with a line break after div blocks; older
        // versions use the single-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT
                    or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV).toString()
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(title).toString()
        }
    }

    protected fun View.updateDivider(feedItem: FeedItem) {
        // Items inside a group, except the last one, get no bottom margin so they sit together;
        // all others get 8 dp, which is 22 pixels at a density of 2.75.
        layoutParams = if (feedItem.isInGroup && !feedItem.isLastInGroup) {
            (layoutParams as ViewGroup.MarginLayoutParams).apply { bottomMargin = 0 }
        } else {
            (layoutParams as ViewGroup.MarginLayoutParams).apply { bottomMargin = (8 * context.resources.displayMetrics.density).toInt() }
        }
    }

    /**
     * Changes the margin on the view's existing layout params object without assigning the params
     * back to the view.
     */
    protected fun setBottomMargin(margin: Int, itemView: View) {
        (itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            bottomMargin = margin
        }
    }
}
