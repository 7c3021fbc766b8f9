/*
 * A ConstraintLayout that inflates the quick-link node layout into itself and styles itself as a
 * raised card with a background drawable. On API 23 and later it also gets a ripple foreground.
 */
package no.peldero.core.feed.items

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import no.peldero.core.R

class QuickLinkNodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    init {
        inflate(context, R.layout.feed_item_quick_link_node, this)
        elevation = resources.getDimension(R.dimen.elevation_city_pulse_card)
        // Weight 1 lets several nodes split a LinearLayout parent's space evenly when they are
        // added without other layout params.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        setBackgroundResource(R.drawable.quick_links_item_node)
        // Older versions skip this step and get no ripple foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            foreground = ContextCompat.getDrawable(context, R.drawable.quick_links_item_node_ripple)
        }
    }
}
