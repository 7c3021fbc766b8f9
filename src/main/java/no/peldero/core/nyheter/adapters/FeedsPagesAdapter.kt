package no.peldero.core.nyheter.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import no.peldero.core.feed.FeedFragment
import no.peldero.core.nyheter.pojo.Feed
import no.peldero.core.nyheter.pojo.SideMenuItem

/**
 * Pages of a pager menu item: one feed per child menu item, in menu order.
 */
class FeedsPagesAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    menuItems: List<SideMenuItem>?
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    private var menuItems: List<SideMenuItem> = menuItems ?: emptyList()

    fun setMenuItems(menuItems: List<SideMenuItem>) {
        this.menuItems = menuItems
        notifyDataSetChanged()
    }

    /**
     * Null when there is no page at this position.
     */
    fun getMenuItem(position: Int): SideMenuItem? = menuItems.getOrNull(position)

    override fun getItemCount(): Int = menuItems.size

    override fun createFragment(position: Int): Fragment {
        val menuItem = menuItems[position]
        return FeedFragment().apply {
            arguments = Bundle().apply {
                putParcelable(FeedFragment.FEED_OBJ, Feed(menuItem.name, menuItem.url, menuItem.isDefault))
            }
        }
    }
}
