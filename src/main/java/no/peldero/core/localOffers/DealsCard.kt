/*
 * Shows a horizontally paged, snapping carousel of deal promotions for one deals feed item, under
 * a logo tinted by the widget's settings. bind sets up the pager once per feed item, clears old
 * content and fetches display settings. Only when those settings arrive does it load the logo and
 * the promotion cards, adding a contact-us card when no promotions come back. The item view's tag
 * holds the bound feed item and every async callback checks it, while the pager's tag holds its
 * current scroll listener. Snap changes and the spot time counter report the visible promotion's
 * id through advertisementVisible.
 */
package no.peldero.core.localOffers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.PictureDrawable
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import coil.clear
import coil.load

import com.caverock.androidsvg.SVG
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import kotlinx.android.synthetic.main.feed_item_local_offers_widget.view.*

import no.peldero.core.R
import no.peldero.core.feed.items.LocalOffersContactUsCard
import no.peldero.core.nyheter.core.FeedItemType
import no.peldero.core.nyheter.pojo.DealsFeedItem
import no.peldero.core.nyheter.pojo.DisplaySettings
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

import okhttp3.OkHttpClient
import okhttp3.Request

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DealsCard(
    private val deals: DealsFeedItem,
    private val analyticsTrackerManager: AnalyticsTrackerManager,
    private val dealsItemsProvider: DealsItemsProvider,
    private val httpClient: OkHttpClient
) : LOLifecycleAwareCard(deals.widgetId, deals.host, R.layout.feed_item_local_offers_widget) {

    /**
     * The adapter belongs to this card, not to a view, so loaded cards outlive recycling; isLoaded
     * is true once it holds any group, the contact-us card included.
     */
    private val groupieAdapter = GroupAdapter<GroupieViewHolder>()
    /**
     * Attached to the pager in createViewHolder only; bind adds a listener that reads this same
     * helper's snap position.
     */
    private val pagerSnapHelper = PagerSnapHelper()

    /**
     * Refreshed in both createViewHolder and bind, so it follows the latest bound pager; while
     * null, triggerSpotTimeCounter reports nothing.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Set only when settings arrive; promotion cards take its name and the contact-us card its
     * landing page URL, both null before that.
     */
    private var widget: DisplaySettings? = null
    private var widgetColor: Int = Color.TRANSPARENT

    override fun isLoaded(): Boolean {
        return groupieAdapter.groupCount > 0
    }

    override fun triggerSpotTimeCounter() {
        // Reports the promotion on the page currently snapped into place.
        recyclerView?.let { advertisementVisibleForPosition(pagerSnapHelper.getSnapPosition(it)) }
    }

    override fun createViewHolder(itemView: View): GroupieViewHolder {
        recyclerView = itemView.findViewById(R.id.promotionsPager)
        pagerSnapHelper.attachToRecyclerView(itemView.findViewById(R.id.promotionsPager))
        return super.createViewHolder(itemView)
    }

    /**
     * Only a DealsPromotionCard is reported; a contact-us card, or a position with no laid-out
     * holder, is skipped.
     */
    private fun advertisementVisibleForPosition(position: Int) {
        recyclerView?.findViewHolderForAdapterPosition(position)?.run {
            if (this is com.xwray.groupie.GroupieViewHolder) {
                when (this.item) {
                    is DealsPromotionCard -> {
                        val item = this.item as DealsPromotionCard
                        advertisementVisible(item.dealsPromotion.id)
                    }
                }
            }
        }
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {

        // A recycled view may differ from the one createViewHolder saw, so the pager reference is
        // taken again here.
        recyclerView = viewHolder.containerView?.findViewById(R.id.promotionsPager)

        viewHolder.itemView.apply {
            // Only set up the pager again when the view shows a different feed item
            if (tag as? DealsFeedItem != deals) {
                // The tag is set before any load starts so callbacks can compare against it, e.g.
                // rebinding this view to item B while A's settings are in flight leaves tag B, and
                // A's callback returns early.
                tag = deals

                // The listener added for the item this view showed before is removed first.
                (promotionsPager.tag as? RecyclerView.OnScrollListener)?.let { promotionsPager.removeOnScrollListener(it) }
                // Reports only when scrolling goes idle, so a fling across pages reports just the
                // page it settles on; a snap change counts as user interaction.
                promotionsPager.addOnScrollListener(
                    SnapOnScrollListener(
                        pagerSnapHelper,
                        SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE,
                        object : OnSnapPositionChangeListener {
                            override fun onSnapPositionChange(position: Int) {
                                promotionsPager.findViewHolderForAdapterPosition(position)?.run {
                                    if (this is com.xwray.groupie.GroupieViewHolder) {
                                        when (this.item) {
                                            is DealsPromotionCard -> {
                                                val item = this.item as DealsPromotionCard
                                                interacted = true
                                                advertisementVisible(item.dealsPromotion.id)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    ).also { promotionsPager.tag = it }
                )

                // Layout manager and adapter are set only for a new feed item; the shared adapter
                // is emptied next, so the previous item's cards vanish before new settings load.
                promotionsPager.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                promotionsPager?.adapter = groupieAdapter

                resetData(this)

                loadWidgetSettings(this, deals.widgetId, deals.host)
            }
        }
    }

    private fun resetData(view: View) {
        widgetColor = Color.TRANSPARENT
        groupieAdapter.clear()
        view.logoImageView.clear()
        view.logoImageView.setBackgroundColor(Color.TRANSPARENT)
        view.logoImageView.setImageResource(android.R.color.transparent)
    }

    /**
     * Promotions load only after settings arrive, because their cards use the widget name and
     * landing page URL. Errors are ignored, so the view stays in its reset state. Settings that
     * arrive once the view shows another deals item are dropped; its own bind loads that one.
     */
    private fun loadWidgetSettings(view: View, widgetId: Long, host: String) {
        dealsItemsProvider.getWidgetSettings(widgetId, host)
            .subscribe({
                if (view.tag != deals) return@subscribe
                widget = it
                loadLogoImage(it.logoUrl, view)
                // The parsed colour is kept and painted behind the logo before promotions are
                // requested.
                widgetColor = Color.parseColor(it.mainColor)
                view.logoImageView.setBackgroundColor(widgetColor)
                loadPromotions(widgetId, host)
            }, {})
    }

    private fun loadLogoImage(url: String, view: View) {
        // Any URL containing ".svg", even in its query, takes the SVG path; every other URL goes
        // to Coil with ARGB_8888 decoding.
        if (url.contains(".svg")) {
            // defer delays the blocking download until subscription, so it runs on the io
            // scheduler rather than the main thread.
            Observable.defer { getSvgBitmapObservable(url) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (view.tag != deals) return@subscribe
                        view.logoImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                        view.logoImageView.setImageBitmap(it)
                    },
                    {},
                    {}
                )
        }  else {
            view.logoImageView.load(url) {
                bitmapConfig(Bitmap.Config.ARGB_8888)
            }
        }
    }

    private fun loadPromotions(widgetId: Long, host: String) {
        dealsItemsProvider.getPromotionStream(widgetId, host)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Each promotion is tagged LOCAL_OFFER and given the widget name before wrapping;
                // the card's callback marks the card as interacted.
                val cardItems = it.map { deal ->
                    deal.type = FeedItemType.LOCAL_OFFER
                    deal.widgetName = widget?.name

                    DealsPromotionCard(
                        widgetId,
                        deal,
                        localOffersTracker,
                        analyticsTrackerManager
                    ) { interacted = true }
                }

                // Cards are appended to the cleared adapter, so a count of zero afterwards means
                // the stream returned an empty list, e.g. [] gives 0 groups and the contact-us
                // card.
                groupieAdapter.addAll(cardItems)
                if (groupieAdapter.groupCount == 0) {
                    loadContactUsForm(widget?.landingPageUrl)
                }
            }, {}, {})
    }

    private fun loadContactUsForm(link: String?) {
        val item = LocalOffersContactUsCard(link)
        groupieAdapter.add(item)
    }

    /**
     * Downloads and rasterizes the SVG synchronously on the calling thread, which is why callers
     * wrap it in defer.
     */
    private fun getSvgBitmapObservable(url: String): Observable<Bitmap> {
        val request: Request = Request.Builder().url(url).build()
        val response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request))
        // The body is read as text, parsed and recorded into a Picture.
        val svgPicture = SVG.getFromString(response.body?.string()).renderToPicture()
        val svgDrawable = PictureDrawable(svgPicture)
        // The bitmap takes the drawable's intrinsic size, so an SVG of 120 by 40 renders to a 120
        // by 40 bitmap.
        val bitmap = Bitmap.createBitmap(
            svgDrawable.intrinsicWidth,
            svgDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        // Drawing the picture onto a canvas backed by the bitmap turns the vector image into
        // pixels.
        val canvas = Canvas(bitmap)
        canvas.drawPicture(svgDrawable.picture)
        return Observable.just(bitmap)
    }
}
