/*
 * Builds a vertical side menu from a SideMenu, adding one MenuGroupItemView row per top-level
 * item. Rows without children, or of type PAGER, mark themselves selected and forward the click to
 * mMenuItemClickListener. Rows with children get a hidden CategoryAdapter list that toggles open
 * on click, and its item clicks also update the selection and are forwarded. Only one view is
 * selected at a time, and the previously selected view is kept so setPrevious can go back to it.
 * Opening a group schedules a scroll of the svMenu ScrollView found in the root view.
 */
package no.peldero.core.nyheter.ui.sidemenu

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import no.peldero.core.R
import no.peldero.core.nyheter.core.MenuItemType
import no.peldero.core.nyheter.pojo.SideMenu
import no.peldero.core.nyheter.pojo.SideMenuItem

class VerticalMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), SideMenuBuilder {

    /**
     * Receives every leaf click, whether from a top-level row or a submenu entry, and is replaced
     * on each build.
     */
    internal var mMenuItemClickListener: MenuItemClickListener? = null

    private var mMenu: SideMenu? = null
    /**
     * The setter saves the outgoing view in mPreviousSelectedMenuItem, so each setSelection shifts
     * the old selection back one step, and calling setPrevious twice swaps between the last two
     * views.
     */
    private var mSelectedMenuItem: View? = null
        set(value) {
            mPreviousSelectedMenuItem = field
            field = value
        }
    private var mPreviousSelectedMenuItem: View? = null

    override fun build(defaultItem: SideMenuItem?, menu: SideMenu, menuItemClickListener: MenuItemClickListener, openByDefault: SideMenuItem?) {
        // Compares with == (equals), so building again with an equal menu changes nothing, and the
        // new listener and default items are ignored.
        if (menu == mMenu) return

        mMenu = menu
        removeAllViews()

        this.defaultItem = defaultItem
        mMenuItemClickListener = menuItemClickListener

        // Each item is built inside its own try, so an item that throws is logged and skipped
        // while the rest of the menu is still built.
        for (item in menu.items) {
            try {
                val params: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                val menuGroupItemView: MenuGroupItemView = MenuGroupItemView(context).apply {
                    layoutParams = params
                    tag = item
                    titleText = item.name
                }
                this.addView(menuGroupItemView)

                // PAGER items are treated as leaves even when they have children, so they select
                // on click instead of expanding.
                if (item.children == null || item.children!!.isEmpty() || item.type == MenuItemType.PAGER) {
                    menuGroupItemView.setHasSubItems(false)

                    menuGroupItemView.setOnClickListener {
                        setSelection(it)
                        mMenuItemClickListener?.onClick(it, item)
                    }
                } else {
                    menuGroupItemView.setHasSubItems(true)
                    setupGroupItem(menuGroupItemView, item)
                }
                // performClick runs the listener set just above, so a matching leaf is selected
                // and reported, and a matching group opens. openByDefault is matched by name and
                // url; defaultItem is matched by equality and is used only when openByDefault is
                // null.
                if (openByDefault != null) {
                    if (item.name == openByDefault.name && item.url == openByDefault.url) {
                        menuGroupItemView.performClick()
                    }
                } else {
                    if (item == defaultItem) {
                        menuGroupItemView.performClick()
                    }
                }
            } catch (e: Throwable) {
                Log.e("Menu", item.toString(), e)
            }
        }
    }

    /**
     * The index counts top-level rows only; getChildAt returns null for an index out of range,
     * which clears the selection.
     */
    fun selectIndex(index: Int) {
        setSelection(getChildAt(index))
    }

    fun setPrevious() {
        setSelection(mPreviousSelectedMenuItem)
    }

    /**
     * Clears the old view's selected state before marking the new one; passing null leaves nothing
     * selected.
     */
    private fun setSelection(view: View?) {
        mSelectedMenuItem?.isSelected = false
        mSelectedMenuItem = view
        mSelectedMenuItem?.isSelected = true
    }

    private var defaultItem: SideMenuItem? = null

    override fun getMenu(): SideMenu? {
        return mMenu
    }

    private fun setupGroupItem(menuGroupItemView: MenuGroupItemView, menuItem: SideMenuItem) {
        // Submenu clicks go through the same setSelection, so a child row and a top-level row can
        // never both be selected.
        val categoryAdapter = CategoryAdapter(
            context, menuItem.children ?: arrayOf(),
            object : MenuItemClickListener {
                override fun onClick(view: View, sideMenuItem: SideMenuItem) {
                    setSelection(view)
                    mMenuItemClickListener?.onClick(view, sideMenuItem)
                }
            })

        menuGroupItemView.staticListView.adapter = categoryAdapter
        menuGroupItemView.staticListView.visibility = View.GONE
        menuGroupItemView.setOnClickListener {
            // The new checked state drives expansion, and only opening a group schedules the
            // scroll; collapsing does not scroll.
            menuGroupItemView.setChecked(!menuGroupItemView.isChecked())
            menuGroupItemView.expandSubmenu(menuGroupItemView.isChecked())
            if (menuGroupItemView.isChecked()) {
                // Wait for the submenu to expand before scrolling it into view
                Handler().postDelayed({
                    showMenuItems(menuGroupItemView)
                }, 200)
            }
        }
    }

    private fun showMenuItems(view : View) {
        val scrollView = rootView.findViewById<ScrollView>(R.id.svMenu)
        val scrollBounds = Rect()
        // scrollBounds is filled here, but getLocalVisibleRect below overwrites it with the part
        // of the view that is visible.
        scrollView.getHitRect(scrollBounds)
        val visibleHeight = scrollView.height
        // This prevents the scroll from happening until the view passes out of the screen
        val isVisible = view.getLocalVisibleRect(scrollBounds)
        // The view counts as clipped when less than its full height is visible.
        val isClipped = scrollBounds.height() < view.height

        if (!isVisible || isClipped) {
            val rt = getRelativeTop(view, scrollView)
            // Scrolling to bt leaves the view's bottom 200 px above the viewport bottom. Taking
            // the minimum with rt keeps a tall view's top from going off screen. Example: rt 900,
            // height 600, visible 1000 gives bt 700, so the view spans 200 to 800; with height
            // 1200, bt is 1300, so 900 is used.
            var bt = view.height + rt - visibleHeight + 200
            Log.d("SCROLL MENU", "rt = $rt bt = $bt")
            scrollView.smoothScrollTo(0, Math.min(rt, bt))
        }
    }
    /**
     * Adds each ancestor's top offset up to rootView; myView must be a descendant of rootView.
     */
    private fun getRelativeTop(myView: View, rootView: View): Int {
        return if (myView.parent === rootView)
            myView.top
        else
            myView.top + getRelativeTop(myView.parent as View, rootView)
    }
}
