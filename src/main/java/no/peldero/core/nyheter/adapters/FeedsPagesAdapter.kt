package no.peldero.core.nyheter.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import no.peldero.core.feed.FeedFragment
import no.peldero.core.nyheter.core.CoreConstants
import no.peldero.core.nyheter.core.MenuItemType
import no.peldero.core.nyheter.pojo.Feed
import no.peldero.core.nyheter.pojo.SideMenuItem
import no.peldero.core.nyheter.pojo.Trackable
import no.peldero.core.nyheter.ui.fragments.PagerWebFragment

/**
 * Pages of a pager menu item, one per child menu item in menu order: a feed, or for a URL item its
 * web page (PagerWebFragment, titled by the item).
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
        if (menuItem.type == MenuItemType.URL) {
            return PagerWebFragment().apply {
                arguments = Bundle().apply {
                    putString(CoreConstants.IN_PAGER, menuItem.name)
                    putParcelable("TRACKABLE", Trackable.getInstance(menuItem.url.orEmpty()))
                }
            }
        }
        return FeedFragment().apply {
            arguments = Bundle().apply {
                putParcelable(FeedFragment.FEED_OBJ, Feed(menuItem.name, menuItem.url, menuItem.isDefault))
            }
        }
    }
}
