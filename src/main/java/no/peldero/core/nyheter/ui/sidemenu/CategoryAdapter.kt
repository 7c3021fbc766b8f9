/*
 * Supplies side-menu sub-items to a list: each position becomes a TextView showing the item's
 * name, and a tap passes the view and its item to the optional click listener.
 */
package no.peldero.core.nyheter.ui.sidemenu

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import no.peldero.core.R
import no.peldero.core.nyheter.adapters.holders.inflate
import no.peldero.core.nyheter.pojo.SideMenuItem

class CategoryAdapter(internal var mContext: Context, private val mItems: Array<SideMenuItem> = emptyArray(), private val mMenuItemClickListener: MenuItemClickListener?) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused only if it is a TextView; otherwise the submenu layout is
        // inflated afresh, and the click listener is replaced on every bind.
        var view = convertView as? TextView
        if (view == null) {
            view = parent.inflate(R.layout.sidemenu_item_submenu) as TextView
        }
        val item = mItems[position]
        view.text = item.name
        view.setOnClickListener { mMenuItemClickListener?.onClick(view, item) }
        return view
    }

    override fun getCount(): Int = mItems.size

    override fun getItem(position: Int): SideMenuItem = mItems[position]

    override fun getItemId(position: Int): Long = 0
}
