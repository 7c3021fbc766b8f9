/*
 * Card with a contact-us button that opens contactUsLink in AppWebActivity. The button is hidden
 * when the link is null or empty. The card's width is fixed at holder creation to the screen width
 * minus 48 dp.
 */
package no.peldero.core.feed.items

import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.view.View

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import kotlinx.android.synthetic.main.local_offers_contact_us.view.*

import no.peldero.core.R
import no.peldero.core.nyheter.pojo.Trackable
import no.peldero.core.nyheter.ui.AppWebActivity

class LocalOffersContactUsCard(
    private val contactUsLink: String?
) : FeedCard(R.layout.local_offers_contact_us) {

    /**
     * Scales by densityDpi / DENSITY_DEFAULT (160). For example, 48 dp at 480 dpi gives 48 * 3 =
     * 144 px.
     */
    private fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val displayMetrics = resources.displayMetrics
        val densityDpi = displayMetrics.densityDpi
        return dp * (densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    override fun createViewHolder(itemView: View): GroupieViewHolder {
        val displayMetrics = itemView.context.resources.displayMetrics
        // On a 1080 px wide, 480 dpi screen this sets the width to 1080 - 144 = 936 px. The
        // inflated view must already have layout params.
        itemView.layoutParams.width = displayMetrics.widthPixels - convertDpToPixel(48f, itemView.context).toInt()
        return super.createViewHolder(itemView)
    }

    private fun handleLocalOfferClick(itemView: View, link: String) {
        itemView.context.startActivity(
            Intent(itemView.context, AppWebActivity::class.java).apply {
                // REORDER_TO_FRONT brings an existing AppWebActivity instance forward instead of
                // stacking a new one.
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                // The link travels to AppWebActivity as a Trackable under the "TRACKABLE" extra
                // key.
                putExtra("TRACKABLE", Trackable.getInstance(link))
            }
        )
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val itemView = viewHolder.itemView

        itemView.contact_us_button.visibility = if (contactUsLink.isNullOrEmpty())
            View.GONE else View.VISIBLE

        // With a null link no listener is set here, so a recycled view keeps its old listener, but
        // the button is hidden. An empty link still gets a listener on the hidden button.
        contactUsLink?.let { link:String->
            itemView.contact_us_button.setOnClickListener {
                handleLocalOfferClick(itemView, link)
            }
        }
    }
}
