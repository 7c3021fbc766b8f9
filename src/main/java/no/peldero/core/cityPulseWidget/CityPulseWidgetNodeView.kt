/*
 * Builds the card view for a single widget node by inflating its layout into itself and styling it
 * in init, so a new instance is ready to add to a parent with no further setup.
 */
package no.peldero.core.cityPulseWidget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import no.peldero.core.R

class CityPulseWidgetNodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.feed_item_city_pulse_widget_node, this)

        elevation = resources.getDimension(R.dimen.elevation_city_pulse_card)
        // These LinearLayout params with weight 1 apply only when the parent is a LinearLayout,
        // where weighted siblings share its space.
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            1f
        )

        setBackgroundResource(R.drawable.city_pulse_widget_node)

        // Non-FrameLayout views honour foreground only from API 23, so older devices get no
        // ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            foreground = ContextCompat.getDrawable(
                context,
                R.drawable.city_pulse_widget_node_ripple
            )
        }
    }
}
