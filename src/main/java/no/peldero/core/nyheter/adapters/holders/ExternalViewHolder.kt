/*
 * Binds a news item into an external-news card and runs the card's interactions. bindHolder fills
 * the text fields, loads a cover image with Picasso and a source icon with Coil, and sets up the
 * status text so it can expand and collapse. Expanding and collapsing swap between two
 * ConstraintSets taken from a collapsed and an expanded layout. Tapping the card logs an analytics
 * event and opens the link in AppWebActivity. The click handlers read the lateinit item, so
 * bindHolder must run before any tap. The root view's tag holds the last bound item, and the icon
 * view's tag holds the URL last requested.
 */
package no.peldero.core.nyheter.adapters.holders

import android.annotation.SuppressLint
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
import coil.Coil
import coil.request.ImageRequest
import coil.request.ImageResult
import no.peldero.core.DateTimeUtils
import no.peldero.core.R
import no.peldero.core.nyheter.core.CoreConstants
import no.peldero.core.nyheter.core.FeedItemView
import no.peldero.core.nyheter.core.InternalURLSpan
import no.peldero.core.nyheter.helpers.picasso.PicassoProvider
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.nyheter.pojo.NewsItem
import no.peldero.core.nyheter.pojo.Trackable
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale

/**
 * ViewHolder for external news.
 */
class ExternalViewHolder(
	parent: ViewGroup,
	val analyticsTrackerManager: AnalyticsTrackerManager
) : FeedItemHolder(inflate(parent, R.layout.feed_item_external_news)) {
	val TAG = this::class.java.simpleName
	private val expandedConstraintSet = ConstraintSet()
	private val collapsedConstraintSet = ConstraintSet()

	init {
		// The collapsed set comes from the same layout the holder inflates, so applying it
		// restores the card's starting constraints.
		collapsedConstraintSet.clone(itemView.context, R.layout.feed_item_external_news)
		expandedConstraintSet.clone(itemView.context, R.layout.feed_item_external_news_expanded)

		itemView.findViewById<TextView>(R.id.btHide).setOnClickListener {
			toggleStatus()
		}

		itemView.findViewById<ConstraintLayout>(R.id.llCard).setOnClickListener { _ ->
			item.link?.let { handleUrl(it) }
		}
	}

	private lateinit var item: NewsItem
	/**
	 * Handling URL and send event to analytics
	 */
	private fun handleUrl(link: String) {
		// An empty link does nothing: no analytics event and no activity.
		if (!TextUtils.isEmpty(link)) {
			// Tracking needs all three fields to be non-empty, and TextUtils.isEmpty also rejects
			// null, so the !! below cannot fail; without them the page still opens, untracked.
			if (!TextUtils.isEmpty(item.contentType) && !TextUtils.isEmpty(item.title) && !TextUtils.isEmpty(item.link)) {
				analyticsTrackerManager.trackArticleOpened(item.contentType!!, item.title!!, item.link!!)
			}
			val intent = Intent(itemView.context, AppWebActivity::class.java)
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
			intent.putExtra("TRACKABLE", Trackable.getInstance(link))
			itemView.context.startActivity(intent)
		}
	}

	/* ---------------------------------------------------------------------------------------------
	Handling "show more" - "show less" and ellipsize
	 */
	private fun toggleStatus() = if (itemView.findViewById<TextView>(R.id.btHide).isSelected) collapseStatus() else expandStatus()

	private fun expandStatus() {
		// The transition is started before the new constraints are applied so that the change
		// animates.
		TransitionManager.beginDelayedTransition(itemView as ViewGroup)
		expandedConstraintSet.applyTo(itemView as ConstraintLayout)

		val button = itemView.findViewById<TextView>(R.id.btHide)
		button.setText(R.string.see_less)
		itemView.findViewById<TextView>(R.id.tvStatus).maxLines = Integer.MAX_VALUE
		button.isSelected = true
	}

	private fun collapseStatus() {
		TransitionManager.beginDelayedTransition(itemView as ViewGroup)
		collapsedConstraintSet.applyTo(itemView as ConstraintLayout)

		val button = itemView.findViewById<TextView>(R.id.btHide)
		button.setText(R.string.show_more)
		itemView.findViewById<TextView>(R.id.tvStatus).maxLines = button.resources.getInteger(R.integer.external_item_status_max_lines)
		// The button's selected state is the expanded/collapsed flag that toggleStatus reads.
		button.isSelected = false
	}

	/* ---------------------------------------------------------------------------------------------
	Bind card data
	 */
	@SuppressLint("SetTextI18n")
	override fun bindHolder(feedItem: FeedItem?, feedName: String?) {

		// An argument that is null or is not a NewsItem fails at this cast.
		item = feedItem as NewsItem

		itemView.run {
			val tagged = tag as? NewsItem
			// The same uuid and the same publish time (null on both sides counts as equal) skip
			// the full rebind, so only the divider changes.
			if (tagged != null && tagged.equalsUuid(item) && tagged.publishedAt?.time == item.publishedAt?.time) {
				// update divider only
				updateDivider(feedItem)
				return
			}
			setTag(item)

			findViewById<TextView>(R.id.tvSocialName).text = item.source?.name

			val dateText = DateTimeUtils.dateToText(context, item.publishedAt)
			// The source type is lowercased, and a missing type still leaves the trailing " | "
			// after the date.
			findViewById<TextView>(R.id.tvDate).text = dateText + " | " + (item.source?.type?.toLowerCase(Locale.getDefault()) ?: "")

			findViewById<TextView>(R.id.tvCardTitle).text = item.title
			findViewById<TextView>(R.id.tvCardTitle).visibility = if (TextUtils.isEmpty(item.title)) View.GONE else View.VISIBLE

			if (item.view == FeedItemView.FEATURED) {
				findViewById<TextView>(R.id.tvCardDescr).visibility = View.GONE
			} else {
				findViewById<TextView>(R.id.tvCardDescr).text = item.description
				findViewById<TextView>(R.id.tvCardDescr).visibility = if (TextUtils.isEmpty(item.description)) View.GONE else View.VISIBLE
			}

			try {
				// A null, empty or protocol-less link makes URL throw MalformedURLException, so
				// the catch hides the field; otherwise the field shows only the host.
				findViewById<TextView>(R.id.tvCardLink).visibility = if (TextUtils.isEmpty(item.link)) View.GONE else View.VISIBLE
				findViewById<TextView>(R.id.tvCardLink).text = URL(item.link).host
			} catch (e: MalformedURLException) {
				findViewById<TextView>(R.id.tvCardLink).visibility = View.GONE
			}

			loadCoverImage()
			loadFavIcon()
			setupExpandableStatusText()
			updateDivider(feedItem)
		}
	}

	private fun loadCoverImage() = itemView.run {
		// For example, a width of 1080 gives a 1080x607 request, because integer division drops
		// the .5; onlyScaleDown keeps smaller images from being enlarged.
		val width = displayWidth
		// Clearing first stops a recycled view from showing the previous item's cover while the
		// new one loads.
		findViewById<ImageView>(R.id.ivCoverPhoto).setImageDrawable(null)
		if (item.image != null) {
			PicassoProvider(context).instance
				.load(item.image)
				.centerCrop()
				.resize(width, width * 9 / 16)
				.onlyScaleDown()
				.into(itemView.findViewById<ImageView>(R.id.ivCoverPhoto))
			itemView.findViewById<ImageView>(R.id.ivCoverPhoto).visibility = View.VISIBLE
		} else {
			itemView.findViewById<ImageView>(R.id.ivCoverPhoto).setImageBitmap(null)
			itemView.findViewById<ImageView>(R.id.ivCoverPhoto).visibility = View.GONE
		}
	}

	/**
	 * The source image is tried before the favicon, and blank strings are dropped; the list is
	 * mutable so the error handler can remove entries that failed.
	 */
	private fun loadFavIcon() = loadFavIcon(listOfNotNull(item.source?.image, item.source?.favicon).filter { !it.isBlank() }.toMutableList())

	private fun loadFavIcon(urls: MutableList<String>) {

		if (urls.isEmpty()) {
			// With no candidates left, the RSS glyph is shown and the tag is cleared, so a later
			// bind with a real URL is not skipped.
			itemView.findViewById<ImageView>(R.id.ivSourceImage).setImageResource(R.drawable.ic_glyph_rss)
			itemView.findViewById<ImageView>(R.id.ivSourceImage).tag = null
			return
		}

		val url = urls.first()

		// If the tag already matches, this URL has already been requested for this view, and the
		// load is skipped.
		if (itemView.findViewById<ImageView>(R.id.ivSourceImage).tag != url) {
			itemView.findViewById<ImageView>(R.id.ivSourceImage).setImageDrawable(null)

			val imageView = itemView.findViewById<ImageView>(R.id.ivSourceImage)

			val imageLoader = Coil.imageLoader(imageView.context)
			val request = ImageRequest.Builder(imageView.context)
				.data(url)
				.target(imageView)
				.apply {
					error(R.drawable.ic_glyph_rss)
					placeholder(R.drawable.ic_glyph_rss)
					bitmapConfig(Bitmap.Config.ARGB_8888)
					listener(object : ImageRequest.Listener {
						override fun onStart(request: ImageRequest) {
							// Nothing
						}

						override fun onCancel(request: ImageRequest) {
							// Nothing
						}

						override fun onError(request: ImageRequest, throwable: Throwable) {
							// Each failure drops the bad URL and retries with the next one; the
							// recursion ends at the glyph once the list is empty.
							urls.remove(url)
							loadFavIcon(urls)
						}

						override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
							// Nothing
						}
					})

				}.build()
			imageLoader.enqueue(request)

			// The tag is set after enqueueing; a retry after an error compares against the next
			// URL, which differs from this one, so the retry goes ahead.
			itemView.findViewById<ImageView>(R.id.ivSourceImage).tag = url
		}
	}

	private fun setupExpandableStatusText() {
		// A null status becomes empty, which hides the view and gives a length and line count of
		// zero.
		val status = item.status.orEmpty()

		itemView.findViewById<TextView>(R.id.tvStatus).text = status
		itemView.findViewById<TextView>(R.id.tvStatus).visibility = if (TextUtils.isEmpty(status)) View.GONE else View.VISIBLE

		val isMoreTextVisible = status.length > CoreConstants.MAX_STATUS_CHARS
		val isMoreLinesVisible = countLines(status) > CoreConstants.STATUS_MIN_LINES

		// Long text or too many lines shows the toggle and forces the collapsed layout, resetting
		// any expanded state left over from a recycled view.
		if (isMoreTextVisible || isMoreLinesVisible) {
			itemView.findViewById<TextView>(R.id.btHide).visibility = View.VISIBLE
			itemView.findViewById<View>(R.id.btHideTopLine).visibility = View.VISIBLE
			itemView.findViewById<TextView>(R.id.btHide).setText(R.string.show_more)
			itemView.findViewById<TextView>(R.id.btHide).isSelected = false
			collapseStatus()
		} else {
			itemView.findViewById<TextView>(R.id.btHide).visibility = View.GONE
			itemView.findViewById<View>(R.id.btHideTopLine).visibility = View.GONE
		}

		itemView.findViewById<TextView>(R.id.tvStatus).replaceUrlSpans()
	}

	// Number of lines, ignoring trailing empty lines
	private fun countLines(str: String): Int = str.split(Regex("\r\n|\r|\n")).let { lines ->
		lines.listIterator(lines.size).run {
			// previous() returns an element, and nextIndex() is then that element's index, so
			// adding one counts up to the last non-empty line; "a\nb\n\n" splits into four parts
			// and returns 2, and text that is all empty returns 0.
			while (hasPrevious()) if (previous().isNotEmpty()) return nextIndex() + 1
		}
		return 0
	}

	private fun TextView.replaceUrlSpans() {
		// If the text is not a SpannableString, the cast throws, and the spans are left as they
		// are.
		try {
			(text as SpannableString).apply {
				getSpans(0, length, URLSpan::class.java).forEach { span ->
					val spanStart = getSpanStart(span)
					val spanEnd = getSpanEnd(span)
					removeSpan(span)
					// Each URLSpan is replaced in place by an InternalURLSpan that has the same
					// URL and range.
					setSpan(InternalURLSpan(itemView.context, span.url), spanStart, spanEnd, 0)
				}
			}
		} catch (e: ClassCastException) {
			// nop
		}
	}

}
