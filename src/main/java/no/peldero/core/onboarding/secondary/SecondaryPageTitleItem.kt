/*
 * Header row that renders the title as HTML. The layout's root view must be a TextView, or the
 * cast fails.
 */
package no.peldero.core.onboarding.secondary

import android.text.Html
import android.widget.TextView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import no.peldero.core.R

class SecondaryPageTitleItem(val title: CharSequence) : GroupieItem(R.layout.onbording_title_item) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        (viewHolder.itemView as TextView).text = Html.fromHtml(title.toString())
    }
}
