/*
 * A RecyclerView adapter that shows a list of selectable Items, can put a title row before them,
 * and filters them by title text. swapData keeps the full list in mData and copies it into
 * mFilteredList, which is the list rows are bound from. CustomFilter builds a subset of mData on
 * the Filter's worker thread, and publishResults puts it into mFilteredList. When title is
 * non-null every item position shifts down by one. Ticking a checkbox flips the bound item's
 * isSelected and passes the item to checkedChangeListener.
 */
package no.peldero.core.nyheter.ui.personalization

import android.text.Html
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import no.peldero.core.R
import no.peldero.core.nyheter.adapters.holders.inflate
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity.Initiator
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity.Initiator.ONBOARDING
import no.peldero.core.onboarding.secondary.TitleViewHolder

internal class PersonalizationAdapter(
    private val checkedChangeListener: (Item) -> Unit,
    private val title: CharSequence? = null,
    private val initiator: Initiator
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Filterable {

    companion object {
        private const val TYPE_TITLE = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_TITLE_SIMPLE = 2
    }

    /**
     * Unfiltered source list; it stays null until swapData is first called, and isEmpty counts
     * that as empty.
     */
    private var mData: List<Item>? = null
    private val mFilteredList = mutableListOf<Item>()
    private val mFilter = CustomFilter(this)

    /**
     * Title rows only occur when title is non-null, so the empty-string fallback just satisfies
     * the holders' non-null parameter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_TITLE -> TitleViewHolder(parent, title ?: "")
        TYPE_ITEM -> ItemViewHolder(parent)
        TYPE_TITLE_SIMPLE -> SimpleTitleViewHolder(parent, title ?: "")
        else -> throw Error()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            // When a title is set it occupies the first row
            val index = if (title == null) position else position - 1
            val item = mFilteredList[index]
            holder.bindView(item)
        }
    }

    /**
     * For example, 3 filtered items plus a title give 4 rows.
     */
    override fun getItemCount(): Int = if (title == null) mFilteredList.size else mFilteredList.size + 1

    /**
     * Only position 0 can be a title row; ONBOARDING gets TitleViewHolder, and every other
     * initiator gets SimpleTitleViewHolder.
     */
    override fun getItemViewType(position: Int) = if (title != null && position == 0) {
        if (initiator == ONBOARDING) TYPE_TITLE else TYPE_TITLE_SIMPLE
    } else TYPE_ITEM

    /**
     * Resets the visible rows to the whole list, so any earlier filter constraint no longer
     * applies until the filter runs again.
     */
    fun swapData(data: List<Item>) {
        mData = data
        mFilteredList.clear()
        mFilteredList.addAll(data)
        notifyDataSetChanged()
    }

    val isEmpty: Boolean
        get() = mData?.isEmpty() ?: true

    override fun getFilter(): Filter = mFilter

    private inner class CustomFilter(private val mAdapter: PersonalizationAdapter) : Filter() {

        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filteredList = mutableListOf<Item>()
            val results = FilterResults()
            // An empty constraint returns all of mData, or an empty list if swapData was never
            // called.
            if (constraint.isEmpty()) {
                filteredList.addAll(mData ?: listOf())
            } else {
                // Lowercases with the default locale and strips leading and trailing chars up to '
                // ', so "  Fot " becomes "fot" and matches a title such as "Fotball".
                val filterPattern = constraint.toString().toLowerCase(Locale.getDefault()).trim { it <= ' ' }
                mData?.let { list ->
                    list.forEach {
                        val filterableString = it.data.title
                        if (filterableString.toLowerCase(Locale.getDefault()).contains(filterPattern)) {
                            filteredList.add(it)
                        }
                    }
                }
            }
            results.values = filteredList
            results.count = filteredList.size
            return results
        }

        /**
         * Runs on the main thread, where the adapter reads mFilteredList, so the results replace it
         * here and not on the filter's worker thread.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            mFilteredList.clear()
            mFilteredList.addAll(results.values as List<Item>)
            mAdapter.notifyDataSetChanged()
        }
    }

    inner class ItemViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(parent.inflate(R.layout.personalization_item)) {

        private val mCheck = itemView.findViewById<AppCompatCheckBox>(R.id.cbFollow)

        private var item: Item? = null

        init {
            // The new checked state is ignored; the item's isSelected is toggled instead, and
            // nothing happens while item is null.
            mCheck.setOnCheckedChangeListener { _, _ ->
                item?.let { item ->
                    item.isSelected = !item.isSelected
                    checkedChangeListener(item)
                }
            }
        }

        internal fun bindView(item: Item) {
            // setting isChecked below fires the change listener when the state differs, so item is
            // cleared first to keep a recycled holder from toggling its previously bound item.
            this.item = null
            mCheck.text = item.data.title
            mCheck.isChecked = item.isSelected
            this.item = item
        }
    }

    class SimpleTitleViewHolder(parent: ViewGroup, title: CharSequence) :
        RecyclerView.ViewHolder(parent.inflate(R.layout.onbording_title_item)) {

        init {
            (itemView as TextView).run {
                // Parses the title as HTML and keeps only the plain text, dropping any markup
                // spans.
                text = Html.fromHtml(title.toString()).toString()
                // The dimension resource is already in pixels, so COMPLEX_UNIT_PX applies it
                // without further scaling.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.personalization_list_header_text_size))
                setTextColor(ContextCompat.getColor(context, R.color.masterDarkGrey))
            }
        }
    }
}
