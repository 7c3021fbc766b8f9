package no.peldero.external.viewPagerIndicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * One line per page of a ViewPager2, side by side across the view's width, with the current page's
 * line in the selected colour and the others in the unselected colour.
 */
class LinePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val unselectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }

    /**
     * The gap between two lines, 4dp.
     */
    private val gap = 4 * resources.displayMetrics.density

    private var viewPager: ViewPager2? = null
    private var currentPage = 0

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            currentPage = position
            invalidate()
        }
    }

    fun setUnselectedColor(color: Int) {
        unselectedPaint.color = color
        invalidate()
    }

    /**
     * Follows [pager] from now on, instead of any pager set before.
     */
    fun setViewPager(pager: ViewPager2) {
        viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        viewPager = pager
        currentPage = pager.currentItem
        pager.registerOnPageChangeCallback(pageChangeCallback)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = viewPager?.adapter?.itemCount ?: 0
        if (count == 0) return

        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        val available = width - paddingLeft - paddingRight - gap * (count - 1)
        val lineWidth = available / count
        for (i in 0 until count) {
            val start = left + i * (lineWidth + gap)
            canvas.drawRect(
                start, top, start + lineWidth, bottom,
                if (i == currentPage) selectedPaint else unselectedPaint
            )
        }
    }
}
