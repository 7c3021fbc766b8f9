package no.peldero.core.nyheter.adapters

import androidx.recyclerview.widget.RecyclerView
import no.peldero.core.nyheter.pojo.FeedItem

/**
 * A list adapter over feed items. switchData shows the given list itself (not a copy), so later
 * changes to that list show on the next notify.
 */
abstract class BaseNewsAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    protected var items: MutableList<FeedItem> = mutableListOf()

    override fun getItemCount(): Int = items.size

    fun switchData(data: MutableList<FeedItem>) {
        items = data
        notifyDataSetChanged()
    }
}
