/*
 * Renders one external news item as a feed card: bind fills the title, source, date, link host,
 * cover image, source icon and status text, and wires the card and "show more" taps. The status
 * text switches between two ConstraintSets cloned from a collapsed and an expanded layout, and the
 * selected state of btHide records which one is applied. The view's tag holds the NewsItem last
 * bound, so a rebind with the same item only refreshes the divider. Source icons are tried in
 * order from a list that shrinks on each load error.
 */
package no.peldero.core.feed.items

import android.content.Intent
import android.graphics.Bitmap
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import coil.load
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale
import no.peldero.core.DateTimeUtils
import no.peldero.core.R
import no.peldero.core.nyheter.core.FeedItemView
import no.peldero.core.nyheter.core.InternalURLSpan
import no.peldero.core.nyheter.helpers.picasso.PicassoProvider
import no.peldero.core.nyheter.pojo.NewsItem
import no.peldero.core.nyheter.pojo.Trackable
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class ExternalNewsCard(
        private val news: NewsItem,
        private val analyticsTrackerManager: AnalyticsTrackerManager,
) : FeedCard(R.layout.feed_item_external_news) {

    private val expandedConstraintSet = ConstraintSet()
    private val collapsedConstraintSet = ConstraintSet()

    /**
     * Logs an article-open event only when the item's content type, title and link are all
     * non-empty, then opens the link in AppWebActivity, reusing an existing instance of that
     * activity if one is in the task.
     */
    private fun handleUrl(link: String, itemView: View) {
        if (link.isNotEmpty()) {

            val contentType = news.contentType
            if (!contentType.isNullOrEmpty()) {
                val title = news.title
                if (!title.isNullOrEmpty()) {
                    val link = news.link
                    if (!link.isNullOrEmpty()) {
                        analyticsTrackerManager.trackArticleOpened(contentType, title, link)
                    }
                }
            }

            val intent = Intent(itemView.context, AppWebActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("TRACKABLE", Trackable.getInstance(link))
            itemView.context.startActivity(intent)
        }
    }

    /**
     * The selected state of btHide is the only record of whether the status is expanded, so the
     * click flips it by applying the opposite state.
     */
    private fun toggleStatus(itemView: View) {
        if (itemView.findViewById<TextView>(R.id.btHide).isSelected)
            collapseStatus(itemView)
        else
            expandStatus(itemView)
    }

    private fun expandStatus(itemView: View) {

        // The transition must start before the constraint set is applied so that the layout change
        // is animated rather than jumping.
        TransitionManager.beginDelayedTransition(itemView as ViewGroup)
        expandedConstraintSet.applyTo(itemView as ConstraintLayout?)

        itemView.findViewById<TextView>(R.id.btHide).setText(R.string.see_less)
        itemView.findViewById<TextView>(R.id.tvStatus).setMaxLines(Integer.MAX_VALUE)
        itemView.findViewById<TextView>(R.id.btHide).isSelected = true
    }

    private fun collapseStatus(itemView: View) {

        TransitionManager.beginDelayedTransition(itemView as ViewGroup)
        collapsedConstraintSet.applyTo(itemView as ConstraintLayout?)

        // The collapsed line limit comes from an integer resource, so it can differ by
        // configuration.
        val maxLines = itemView.findViewById<TextView>(R.id.tvStatus).resources.getInteger(R.integer.external_item_status_max_lines)
        itemView.findViewById<TextView>(R.id.btHide).setText(R.string.show_more)
        itemView.findViewById<TextView>(R.id.tvStatus).setMaxLines(maxLines)
        itemView.findViewById<TextView>(R.id.btHide).isSelected = false
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val itemView = viewHolder.itemView
        // Both sets are cloned again on every bind, so they always match this card's layouts
        // before any toggle uses them.
        collapsedConstraintSet.clone(itemView.context, R.layout.feed_item_external_news)
        expandedConstraintSet.clone(itemView.context, R.layout.feed_item_external_news_expanded)

        // Listeners are attached before the early return, so a recycled view always gets handlers
        // for this item.
        itemView.findViewById<TextView>(R.id.btHide).setOnClickListener {
            toggleStatus(viewHolder.itemView)
        }

        itemView.findViewById<ConstraintLayout>(R.id.llCard).setOnClickListener {
            news.link?.let {
                handleUrl(it, viewHolder.itemView)
            }
        }

        // An item with the same uuid and publish time as the tag is treated as already shown, and
        // all text and image work is skipped.
        val currentTag = itemView.tag as? NewsItem
        if (currentTag != null && currentTag.equalsUuid(news) &&
                currentTag.publishedAt?.time == news.publishedAt?.time) {
            itemView.updateDivider(news)
            return
        }
        itemView.tag = news

        itemView.findViewById<TextView>(R.id.tvSocialName).text = news.source?.name
        val timeInMinutes = DateTimeUtils.dateToText(itemView.context, news.publishedAt)
        // The date line is the text from DateTimeUtils, then " | ", then the lower-cased source
        // type; a null type leaves nothing after the bar.
        itemView.findViewById<TextView>(R.id.tvDate).text = timeInMinutes + " | " + (news.source?.type?.toLowerCase(Locale.getDefault()) ?: "")

        itemView.findViewById<TextView>(R.id.tvCardTitle).text = news.title

        // A null or empty title hides the title view.
        itemView.findViewById<TextView>(R.id.tvCardTitle).visibility = if (TextUtils.isEmpty(news.title)) View.GONE else View.VISIBLE
        // Featured items never show the description, whatever it contains.
        if (news.view === FeedItemView.FEATURED) {
            itemView.findViewById<TextView>(R.id.tvCardDescr).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.tvCardDescr).text = news.description

            itemView.findViewById<TextView>(R.id.tvCardDescr).visibility = if (TextUtils.isEmpty(news.description)) View.GONE else View.VISIBLE
        }

        // Only the host part of the link is shown; a link that cannot be parsed as a URL hides
        // this view through the catch.
        try {
            itemView.findViewById<TextView>(R.id.tvCardLink).visibility = if (TextUtils.isEmpty(news.link)) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvCardLink).text = URL(news.link).host
        } catch (ignored: MalformedURLException) {
            itemView.findViewById<TextView>(R.id.tvCardLink).visibility = View.GONE
        }
        loadCoverImage(itemView)

        loadFavIcon(itemView)

        setupExpandableStatusText(itemView)

        itemView.updateDivider(news)
    }

    private fun loadCoverImage(itemView: View) {
        val displayWidth = this.displayWidth(itemView)

        // Clearing the drawable first stops a recycled view from briefly showing the previous
        // item's image.
        itemView.findViewById<ImageView>(R.id.ivCoverPhoto).setImageDrawable(null)
        if (news.image != null) {

            // The image is cropped to a 16:9 box the width of the display, for example 1080 by 607
            // pixels, since 1080 * 9 / 16 is 607.5 and integer division drops the fraction;
            // onlyScaleDown keeps smaller images from being enlarged.
            PicassoProvider(itemView.context).instance.load(news.image)
                    .centerCrop()
                    .resize(displayWidth, displayWidth * 9 / 16)
                    .onlyScaleDown()
                    .into(itemView.findViewById<ImageView>(R.id.ivCoverPhoto))
            itemView.findViewById<ImageView>(R.id.ivCoverPhoto).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.ivCoverPhoto).setImageBitmap(null)
            itemView.findViewById<ImageView>(R.id.ivCoverPhoto).visibility = View.GONE
        }
    }

    /**
     * Candidate URLs are the source image first and the favicon second, with null or blank entries
     * removed, so the list holds zero, one or two URLs.
     */
    private fun loadFavIcon(itemView: View) {
        val links = mutableListOf(
                news.source?.image,
                news.source?.favicon
        )
                .filter { !it.isNullOrBlank() }

        loadFavIcon(links as MutableList<String>, itemView)
    }

    /**
     * Tries the first URL; each load error removes it and calls this again, so with both URLs
     * failing the order is image, then favicon, then the RSS glyph once the list is empty.
     */
    internal fun loadFavIcon(links: MutableList<String>, itemView: View) {
        if (links.isEmpty()) {
            itemView.findViewById<ImageView>(R.id.ivSourceImage).load(R.drawable.ic_glyph_rss)
            return
        }

        val currentUrl = links.first()
        // Loading null first cancels any request still running on this recycled ImageView.
        itemView.findViewById<ImageView>(R.id.ivSourceImage).load(null as String?)

        itemView.findViewById<ImageView>(R.id.ivSourceImage).load(currentUrl) {
            error(R.drawable.ic_glyph_rss)
            placeholder(R.drawable.ic_glyph_rss)

            bitmapConfig(Bitmap.Config.ARGB_8888)

            // On failure, drop this URL and try the next one in the list.
            listener(onError = { _, _ ->
                links.remove(currentUrl)
                loadFavIcon(links, itemView)
            })
        }

        // The tag records which URL this view last started loading.
        itemView.findViewById<ImageView>(R.id.ivSourceImage).tag = currentUrl
    }


    /**
     * Status text longer than 200 characters or with more than 4 lines gets the toggle and starts
     * collapsed; a 250-character single line or a five-line short text both qualify.
     */
    private fun setupExpandableStatusText(itemView: View) {
        val htmlText = news.status ?: ""

        itemView.findViewById<TextView>(R.id.tvStatus).text = htmlText
        itemView.findViewById<TextView>(R.id.tvStatus).visibility = if (TextUtils.isEmpty(htmlText)) View.GONE else View.VISIBLE

        // show_more button is not needed if status text has at most 200 characters and at most
        // 4 lines
        val needExpand = htmlText.length > 200 || countLines(htmlText) > 4
        if (!needExpand) {
            itemView.findViewById<TextView>(R.id.btHide).visibility = View.GONE
            itemView.findViewById<View>(R.id.btHideTopLine).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.btHide).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.btHideTopLine).visibility = View.VISIBLE
            // The button is reset to the unselected "show more" state so that a view recycled
            // while expanded starts collapsed.
            itemView.findViewById<TextView>(R.id.btHide).setText(R.string.show_more)
            itemView.findViewById<TextView>(R.id.btHide).isSelected = false

            collapseStatus(itemView)
        }
        replaceUrlSpans(itemView.findViewById(R.id.tvStatus), itemView)
    }

    /**
     * Count number of lines in given text
     *
     * @param str - input string
     * @return number of lines in string
     */
    private fun countLines(str: String): Int {
        // Trailing empty pieces are dropped, so "a\nb\n\n" splits into "a", "b", "", "" and counts
        // as 2 lines.
        val lines = str.split("\r\n|\r|\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return lines.size
    }

    /**
     * Replace default spans by [InternalURLSpan] for interception of clicks.
     *
     * @param tv - input text view
     */
    private fun replaceUrlSpans(tv: TextView, itemView: View) {
        try {
            // Each URLSpan is removed and an InternalURLSpan for the same URL is set over the same
            // range, so link taps go through InternalURLSpan.
            val spannable = tv.text as SpannableString
            for (span in spannable.getSpans(0, spannable.length, URLSpan::class.java)) {
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)
                spannable.removeSpan(span)
                spannable.setSpan(InternalURLSpan(itemView.context, span.url), start, end, 0)
            }
        } catch (e: ClassCastException) {
            // Text that is not a SpannableString has no spans to replace.
        }

    }
}
