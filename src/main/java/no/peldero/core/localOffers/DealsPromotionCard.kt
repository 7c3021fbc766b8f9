/*
 * Shows one deals promotion as a feed card sized to the screen width minus a 48dp margin. It fills
 * the card with the customer name, a text line and a Picasso-loaded image. A tap runs the supplied
 * callback, reports the click to the local-offers tracker and the analytics manager, then opens
 * the promotion link in AppWebActivity.
 */
package no.peldero.core.localOffers

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import no.peldero.core.R
import no.peldero.core.feed.items.FeedCard
import no.peldero.core.localOffers.tracking.LocalOffersTracker
import no.peldero.core.nyheter.helpers.picasso.PicassoProvider
import no.peldero.core.nyheter.pojo.DealsPromotion
import no.peldero.core.nyheter.pojo.Trackable
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

/**
 * Represents the LocalOffers card
 */
class DealsPromotionCard(
    private val widgetId: Long,
    val dealsPromotion: DealsPromotion,
    private val localOffersTracker: LocalOffersTracker,
    private val analyticsTrackerManager: AnalyticsTrackerManager,
    val onClick: () -> Unit
) :
    FeedCard(R.layout.local_offers_card) {

    private fun convertDpToPixel(dp: Float, context: Context): Float {
        // Scales by densityDpi over the 160 dpi baseline, so 48dp on a 480 dpi screen gives 48 × 3
        // = 144 px.
        return dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    override fun createViewHolder(itemView: View): GroupieViewHolder {
        val screenWidth = itemView.context.resources.displayMetrics.widthPixels

        val layoutParams = itemView.layoutParams

        // The width is set on the existing layout params before the holder is built. For example,
        // a 1080 px wide screen at 480 dpi gives 1080 − 144 = 936 px.
        layoutParams.width = screenWidth -
                convertDpToPixel(
                    48f,
                    itemView.context
                ).toInt()

        return super.createViewHolder(itemView)
    }

    private fun handleLocalOfferClick(itemView: View, item: DealsPromotion) {
        // The caller's callback runs before any tracking or navigation, so it sees the click even
        // though an activity is started afterwards.
        onClick()
        localOffersTracker.trackWidgetAdvertisementClick(dealsPromotion.id, widgetId)
        analyticsTrackerManager.trackLocalOfferOpened(item.link, item.widgetName.toString(), item.customer.name)
        val intent = Intent(itemView.context, AppWebActivity::class.java)
        // With this flag, an AppWebActivity already in the task is moved to the front instead of a
        // second one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra(
            "TRACKABLE",
            Trackable.getInstance(
                item.link
            )
        )
        itemView.context.startActivity(intent)
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val itemView = viewHolder.itemView
        // handle click
        itemView.setOnClickListener {
            handleLocalOfferClick(itemView, dealsPromotion)
        }
        // The tag keeps the bound promotion on the view, so code that holds only the view can read
        // it.
        itemView.tag = dealsPromotion

        itemView.findViewById<TextView>(R.id.title).text = dealsPromotion.customer.name
        // The message is shown when it is non-empty, since TextUtils.isEmpty treats null as empty.
        // Otherwise the description is shown.
        itemView.findViewById<TextView>(R.id.description).text =
            if (TextUtils.isEmpty(dealsPromotion.message)) dealsPromotion.description
            else dealsPromotion.message

        PicassoProvider(itemView.context).instance
            .load(dealsPromotion.image)
            .into(itemView.findViewById(R.id.cardImageView) as ImageView)
    }
}
