/*
 * Binds nothing, leaving the supplied view unchanged for feed items that need no content.
 */
package no.peldero.core.nyheter.adapters.holders

import android.view.View
import no.peldero.core.nyheter.pojo.FeedItem

internal class EmptyHolder (itemView: View) : FeedItemHolder(itemView)
{
    override fun bindHolder(feedItem: FeedItem?, feedName: String?)
    {

    }
}
