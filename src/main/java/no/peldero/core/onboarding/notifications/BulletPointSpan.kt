package no.peldero.core.onboarding.notifications

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

/**
 * A bullet of the given radius and colour, followed by gapPx before the text.
 */
class BulletPointSpan(
    private val gapPx: Int,
    private val radiusPx: Int,
    private val color: Int
) : LeadingMarginSpan {

    override fun getLeadingMargin(first: Boolean): Int = 2 * radiusPx + gapPx

    override fun drawLeadingMargin(
        canvas: Canvas, paint: Paint, x: Int, dir: Int,
        top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?
    ) {
        // Only the paragraph's first line gets the bullet.
        if ((text as Spanned).getSpanStart(this) != start) return

        val oldStyle = paint.style
        val oldColor = paint.color
        paint.style = Paint.Style.FILL
        paint.color = color
        canvas.drawCircle(x + dir * radiusPx.toFloat(), (top + bottom) / 2f, radiusPx.toFloat(), paint)
        paint.style = oldStyle
        paint.color = oldColor
    }
}
