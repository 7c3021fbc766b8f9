/*
 * RecyclerView holder that inflates the title layout and sets its HTML-rendered title once, at
 * creation. There is no bind step, so the text stays fixed.
 */
package no.peldero.core.onboarding.secondary

import android.text.Html
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.peldero.core.R
import no.peldero.core.nyheter.adapters.holders.inflate

class TitleViewHolder(parent: ViewGroup, title: CharSequence) :
    RecyclerView.ViewHolder(parent.inflate(R.layout.onbording_title_item)) {

    init {
        (itemView as TextView).text = Html.fromHtml(title.toString())
    }
}
