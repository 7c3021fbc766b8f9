/*
 * Defines a static footer holder and the inflate helpers that holders use to create their views.
 * The footer is set up once in init: links in its text lines become clickable, tvLine4 is filled
 * with the app name and the current time, and every line with empty text is collapsed. bindHolder
 * does nothing, so a footer keeps the settings from its construction for as long as it is reused.
 */
package no.peldero.core.nyheter.adapters.holders

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.Calendar
import kotlinx.android.synthetic.main.menu_footer.view.*
import no.peldero.core.R
import no.peldero.core.nyheter.pojo.FeedItem

class FooterViewHolder(parent: ViewGroup) : FeedItemHolder(parent.inflate(R.layout.menu_footer)) {

    init {
        itemView.apply {
            tvLine1.movementMethod = LinkMovementMethod.getInstance()
            tvLine2.movementMethod = LinkMovementMethod.getInstance()
            tvLine3.movementMethod = LinkMovementMethod.getInstance()
            tvLine4.movementMethod = LinkMovementMethod.getInstance()
            // The time is read from Calendar when the holder is built, not when it is bound, so a
            // recycled footer shows the time of its creation.
            tvLine4.text = context.getString(R.string.menu_footer_line4, context.getString(R.string.app_name),  Calendar.getInstance().time)
            // This is followed by the emptiness check below, which sets tvLine5 to VISIBLE
            // whenever its layout text is non-empty.
            tvLine5.visibility = View.GONE
            tvLine1.visibility =
                    if (TextUtils.isEmpty(tvLine1.text)) View.GONE else View.VISIBLE
            tvLine2.visibility =
                    if (TextUtils.isEmpty(tvLine2.text)) View.GONE else View.VISIBLE
            tvLine3.visibility =
                    if (TextUtils.isEmpty(tvLine3.text)) View.GONE else View.VISIBLE
            tvLine4.visibility =
                    if (TextUtils.isEmpty(tvLine4.text)) View.GONE else View.VISIBLE
            tvLine5.visibility =
                    if (TextUtils.isEmpty(tvLine5.text)) View.GONE else View.VISIBLE
            // Only the left padding is replaced, with 32dp (for example 96 px at density 3.0). The
            // other sides keep their values from the layout.
            setPadding((32 * context.resources.displayMetrics.density).toInt(),
                    paddingTop, paddingRight, paddingBottom)
        }
    }

    override fun bindHolder(feedItem: FeedItem?, feedName: String?) {
        // there is nothing to bind
    }
}

/**
 * attachToRoot is false, so the parent only supplies layout params and RecyclerView attaches the
 * view itself.
 */
fun ViewGroup.inflate(layoutRes: Int): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, false)!!
}

fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)!!
}

/**
 * The plain-call form of [ViewGroup.inflate], as most holders call it.
 */
@JvmName("inflateInto")
fun inflate(parent: ViewGroup, layoutRes: Int): View = parent.inflate(layoutRes)
