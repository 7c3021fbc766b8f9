package no.peldero.core.citypulse.ui.items

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

import androidx.core.text.HtmlCompat

/**
 * Gives possibilities to create callback for clicks on HTML href tags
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
}
