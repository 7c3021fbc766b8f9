/*
 * Lays out every item of a BaseAdapter as a child of a vertical LinearLayout, with no scrolling or
 * view recycling.
 */
package no.peldero.core.nyheter.ui.sidemenu

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.widget.BaseAdapter
import android.widget.LinearLayout

class StaticListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
    }

    var adapter: BaseAdapter? = null
        set(value) {
            field = value
            adapter?.registerDataSetObserver(object : DataSetObserver() {
                override fun onChanged() {
                    super.onChanged()
                    populateView()
                }
            })
            // Rows are built at once, so they appear without waiting for a change notice.
            populateView()
        }

    private fun populateView() {
        // Every data change clears and rebuilds all rows, passing no convertView, so the adapter
        // creates fresh views each time.
        removeAllViews()
        adapter?.run {
            for (i in 0 until count)
                addView(getView(i, null, this@StaticListView))
        }
    }
}
