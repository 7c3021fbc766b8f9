package no.peldero.core.citypulse.ui.items

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ScaleXSpan
import android.text.style.URLSpan
import android.view.View

import androidx.core.text.HtmlCompat

/**
 * Gives possibilities to create callback for clicks on HTML href tags, and to style text parts
 */
object SpannableFormatter {
    /**
     * Creates [CharSequence] with all href tags translated to [ClickableSpan]
     */
    fun htmlWithClickListener(
        text: String,
        clickListener: (view: View, data: String) -> Unit
    ): CharSequence {
        val sequence = HtmlCompat.fromHtml(
            text,
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        val string = SpannableString(sequence)
        val spans = string.getSpans(0, string.length, URLSpan::class.java)

        // Make links handled by our code
        spans.forEach { span ->
            val start = string.getSpanStart(span)
            val end = string.getSpanEnd(span)
            // Start and end are read before removal, because a removed span no longer reports its
            // bounds. Removing the URLSpan keeps the default link handling from also firing.
            string.removeSpan(span)

            val newSpan = object : ClickableSpan() {
                // Each span captures its own url for the callback.
                override fun onClick(widget: View) =
                    clickListener(widget, span.url)
            }

            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
            string.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return string
    }

    /**
     * Joins [content] in a text of [sizeDp] dp. Sizes set inside the parts stay in force there.
     */
    fun size(sizeDp: Int, vararg content: CharSequence): CharSequence =
        spanned(AbsoluteSizeSpan(sizeDp, true), *content)

    /**
     * Stretches [content] horizontally by [proportion] (1.0 keeps it as it is).
     */
    fun scaleX(proportion: Float, content: CharSequence): CharSequence =
        spanned(ScaleXSpan(proportion), content)

    /**
     * The span is attached to the empty text first and grows as the parts are appended, so it comes
     * before the parts' own spans and those win where they overlap.
     */
    private fun spanned(span: Any, vararg content: CharSequence): CharSequence =
        SpannableStringBuilder().apply {
            setSpan(span, 0, 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            content.forEach { append(it) }
        }
}
