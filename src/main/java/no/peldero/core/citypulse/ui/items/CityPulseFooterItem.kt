/*
 * Builds the footer row of a city pulse card from a CityPulseFooterModel. The row has an optional
 * source icon loaded with Coil, a last-updated text, an optional info button that opens a dialog,
 * and a toggle that expands or collapses the card's list. The toggle reads and flips expansion
 * state held by an EllipsizedGroup, which the owning group passes in through setEllipsableGroup;
 * until then the toggle has no effect. Each bind sets visibility both ways, so a recycled view
 * never keeps a previous item's icon or info button.
 */
package no.peldero.core.citypulse.ui.items

import android.app.AlertDialog
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import coil.Coil
import coil.request.ImageRequest
import com.xwray.groupie.Item
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import no.peldero.core.DateTimeUtils
import no.peldero.core.R
import no.peldero.core.citypulse.dto.CityPulseItemType
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.core.onboarding.secondary.GroupieItem

class CityPulseFooterItem(
    private val item: CityPulseFooterModel,
) : GroupieItem(R.layout.city_pulse_footer),
    EllipsableItem {

    /**
     * Set by setEllipsableGroup. While it is null, the label shows the "see more" text and clicks
     * change nothing.
     */
    private var expandableItems: EllipsizedGroup? = null

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.apply {
            // source icon
            setupIcon(this)

            // update time
            setUpdateTime(this)

            // info
            setupInfo(this)

            // expand view
            setupExpandView(this)
        }
    }

    /**
     * The label shows how many rows stay hidden when collapsed. For itemsCount 7 and
     * expandableLimit 3 the count is 4, which becomes the format argument of the card-type string.
     */
    private fun setupExpandView(root: View) {
        val count = item.itemsCount - item.expandableLimit
        val view = root.findViewById<TextView>(R.id.toggleExpandView)
        view.apply {
            isVisible = item.expandable
            // Reads the group's current state, so a rebind after expanding keeps the "show less"
            // label instead of resetting it.
            if (expandableItems?.isExpanded == true) {
                setText(R.string.city_pulse__show_less_button)
            } else {
                val textId = when (item.cardType) {
                    CityPulseItemType.WaterTemperature -> R.string.city_pulse__water_temperature__see_more_button
                    CityPulseItemType.SnowPlow -> R.string.city_pulse__snow_plowing__see_more_button
                    CityPulseItemType.SkiTrack -> R.string.city_pulse__ski_tracks__see_more_button
                    CityPulseItemType.TrafficMessages -> R.string.city_pulse__traffic_messages__see_more_button
                    else -> null
                }

                // For card types with no see-more string, the previous text is left as it was.
                if (textId != null) {
                    text = context.getString(textId, count)
                }
            }

            // The toggle runs first, so the label is chosen from the new state: collapsing shows
            // "see more" again and expanding shows "show less".
            setOnClickListener {
                expandableItems?.onToggleExpanded()

                if (expandableItems?.isExpanded == true) {
                    setText(R.string.city_pulse__show_less_button)
                } else {
                    val textId = when (item.cardType) {
                        CityPulseItemType.WaterTemperature -> R.string.city_pulse__water_temperature__see_more_button
                        CityPulseItemType.SnowPlow -> R.string.city_pulse__snow_plowing__see_more_button
                        CityPulseItemType.SkiTrack -> R.string.city_pulse__ski_tracks__see_more_button
                        CityPulseItemType.TrafficMessages -> R.string.city_pulse__traffic_messages__see_more_button
                        else -> null
                    }

                    if (textId != null) {
                        text = context.getString(textId, count)
                    }
                }
            }
        }
    }

    /**
     * lastUpdated may be null in the model and is passed to DateTimeUtils as it is.
     */
    private fun setUpdateTime(root: View) {
        root.findViewById<TextView>(R.id.datetime).text = DateTimeUtils.dateToText(
            context = root.context,
            publishedAt = item.lastUpdated,
        )
    }

    private fun setupIcon(root: View) {
        // A load starts only for a non-null URL. The request targets this ImageView and decodes
        // into ARGB_8888 bitmaps.
        item.iconUrl?.let { iconUrl ->
            root.findViewById<ImageView>(R.id.sourceIconView).apply {
                isVisible = true
                val imageLoader = Coil.imageLoader(context)
                val request = ImageRequest.Builder(context)
                        .data(iconUrl)
                        .target(this)
                        .apply { bitmapConfig(Bitmap.Config.ARGB_8888) }
                        .build()
                // enqueue returns at once, and the image appears when the load completes.
                imageLoader.enqueue(request)
            }
        } ?: run {
            // Hidden on purpose so a recycled view does not show another item's icon.
            root.findViewById<ImageView>(R.id.sourceIconView).apply {
                isVisible = false
            }
        }
    }

    private fun setupInfo(root: View) {
        val view = root.findViewById<ImageView>(R.id.info)
        view.apply {
            // The button is shown only when infoData exists. The click handler checks it again, so
            // a tap with no data opens nothing.
            isVisible = item.infoData != null
        }
        root.findViewById<ImageView>(R.id.info).setOnClickListener { view ->
            item.infoData?.let { infoData ->
                AlertDialog.Builder(view.context)
                        .setTitle(infoData.title)
                        .setMessage(infoData.message)
                        .setNegativeButton(R.string.ok, null)
                        .apply {
                            // A feedback URL given as a string resource adds a feedback button
                            // that opens the resolved URL in AppWebActivity.
                            item.feedbackUrlRes?.let { url ->
                                setPositiveButton(R.string.city_pulse__widget__feedback_button) { _, _ ->
                                    AppWebActivity.open(root.context, root.context.getString(url))
                                }
                            }
                            // setPositiveButton replaces any earlier positive button, so when both
                            // URLs exist the one from infoData is opened.
                            infoData.feedBackUrl?.let { url ->
                                setPositiveButton(R.string.city_pulse__widget__feedback_button) { _, _ ->
                                    AppWebActivity.open(root.context, url)
                                }
                            }
                        }
                        .create()
                        .show()
            }
        }
    }

    /**
     * The owning group calls this to hand over the shared expansion state that this footer
     * toggles.
     */
    override fun setEllipsableGroup(onToggleListener: EllipsizedGroup) {
        expandableItems = onToggleListener
    }

    /**
     * Any two footer items count as the same row, so a list diff updates this row in place rather
     * than removing and reinserting it.
     */
    override fun isSameAs(other: Item<*>): Boolean {
        return other is CityPulseFooterItem
    }

    override fun hasSameContentAs(other: Item<*>): Boolean {
        if (other !is CityPulseFooterItem) return false

        // Data class equality compares every model field, so any change, such as a new itemsCount
        // or lastUpdated, triggers a rebind.
        return other.item == item
    }
}
