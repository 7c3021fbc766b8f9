/*
 * Builds a Spannable that shows a drawable before a line of text. Two spaces are prepended to the
 * text, and the first space is covered by an image span. The image is sized in sp and pushed down
 * by an offset in dp. Any text up to the first space after a '+' is cut off before the spaces are
 * added.
 */
package no.peldero.core.nyheter.helpers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan

object ImageSpanHelper {

  fun leadImage2(context: Context,
                 drawable: Drawable,
                 size: Int,
                 offsetDp: Int,
                 text: String): Spannable {
    // Size uses scaledDensity so the icon follows the font scale, while the offset uses plain
    // density; for example, size 16 at scaledDensity 2.0 gives 32 px.
    val sizeSpPx = (size * context.resources.displayMetrics.scaledDensity).toInt()
    val offsetDpPx = (offsetDp * context.resources.displayMetrics.density).toInt()

    val builder = SpannableStringBuilder()
    // The second space stays visible as the gap between the image and the text.
    builder.append("  ").append(cutOutLeadingPlusSign(text))

    drawable.setBounds(0, 0, sizeSpPx, sizeSpPx)
    val spannable = ImageSpanWithOffset(drawable, offsetDpPx)
    val firstSymbol = 1
    builder.setSpan(spannable, 0, firstSymbol, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

    return builder
  }

  private fun cutOutLeadingPlusSign(text: String): String {
    if (text.contains("+")) {
      // For "+47 Oslo", '+' is at 0 and the space after it is at 3, so the index is 4 and the
      // result is "Oslo". With no space after '+', -1 + 1 gives 0 and the whole text is kept.
      val index = text.indexOf(' ', text.indexOf('+')) + 1 // +1 is for skipping ' '
      return text.substring(index)
    } else return text
  }

  private class ImageSpanWithOffset(d: Drawable, private val mOffset: Int) : ImageSpan(d) {
    override fun draw(canvas: Canvas,
                      text: CharSequence,
                      start: Int,
                      end: Int,
                      x: Float,
                      top: Int,
                      y: Int,
                      bottom: Int,
                      paint: Paint) {
      val imageDrawable = drawable
      canvas.save()
      // Places the drawable's top at the line top plus mOffset; save and restore keep this
      // translation from affecting later drawing.
      canvas.translate(x, (top - imageDrawable.bounds.top + mOffset).toFloat())
      imageDrawable.draw(canvas)
      canvas.restore()
    }
  }

}
