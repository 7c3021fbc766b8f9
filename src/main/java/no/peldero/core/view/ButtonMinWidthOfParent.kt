/*
 * Button whose minimum width is a fraction of its grandparent's measured width, with both the
 * fraction and a margin allowance read from XML attributes.
 */
package no.peldero.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import no.peldero.core.R
import kotlin.math.max

class ButtonMinWidthOfParent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {
    private var minWidthOfParent = 0f
    private var additiveMargins = 0

    init {
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.ButtonMinWidthOfParent, 0, 0
        ).run {
            try {
                minWidthOfParent = getFloat(
                    R.styleable.ButtonMinWidthOfParent_minWidthOfParent,
                    minWidthOfParent
                )
                additiveMargins = getDimensionPixelOffset(
                    R.styleable.ButtonMinWidthOfParent_additiveMargins,
                    additiveMargins
                )
            } finally {
                // Recycling in finally returns the TypedArray even if reading an attribute throws.
                recycle()
            }
        }
    }

    /**
     * Uses max(super minimum, (grandparentWidth - additiveMargins) * fraction); e.g. 1000px, 40px
     * margins and 0.5 give 480. With the default fraction 0 the super value wins. parent.parent
     * must be a ViewGroup or the cast throws.
     */
    override fun getSuggestedMinimumWidth(): Int {
        return max(
            super.getSuggestedMinimumWidth(),
            (((parent.parent as ViewGroup).measuredWidth - additiveMargins) * minWidthOfParent).toInt()
        )
    }
}
