/*
 * Feed card that inflates its empty layout and binds no data to it.
 */
package no.peldero.core.feed.items

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import no.peldero.core.R

class EmptyCard : FeedCard(R.layout.feed_item_empty_card) {
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {

    }
}
