/*
 * Draws one side-menu group row: a title, an expand icon, a splitter and a nested StaticListView
 * for sub-items, all from the inflated group layout. Callers drive it through setHasSubItems,
 * setChecked and expandSubmenu, each of which only changes view state.
 */
package no.peldero.core.nyheter.ui.sidemenu

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation

import androidx.constraintlayout.widget.ConstraintLayout

import kotlinx.android.synthetic.main.sidemenu_item_group_view.view.*

import no.peldero.core.R
import no.peldero.external.utils.textAppearance

class MenuGroupItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var mSplitter: View? = null
    private var hasSubItems = false
    private var isChecked = false

    var titleText: CharSequence? = null
        set(value) {
            tvTitle.text = value
            field = value
        }

    val staticListView: StaticListView
        get() = slvSubMenu

    init {
        // The layout must be inflated into this view before tvTitle, splitter or any other
        // synthetic view lookup below can resolve.
        View.inflate(context, R.layout.sidemenu_item_group_view, this)
        tvTitle.text = titleText
        mSplitter = splitter
    }

    fun getHasSubItems(): Boolean = hasSubItems
    fun setHasSubItems(value: Boolean) {
        hasSubItems = value
        // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned whether or not
        // a group has sub-items.
        ivIcon.visibility = if (value) View.VISIBLE else View.INVISIBLE
    }

    fun isChecked(): Boolean = isChecked
    fun setChecked(value: Boolean) {
        isChecked = value
        tvTitle.textAppearance = if (value) R.style.menuGroupTextOpened else R.style.menuGroupTextUnselected
        // Checked turns the icon from 0 to 180 degrees about its centre, and unchecked turns it
        // back from 180 to 0. fillAfter holds the final angle after the 300 ms run, and each call
        // restarts the animation even if the state is unchanged.
        val fromDegrees = if (value) 0f else 180f
        val toDegrees = if (value) 180f else 0f
        val rotation = RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 300
            fillAfter = true
            interpolator = AccelerateDecelerateInterpolator()
        }
        ivIcon.startAnimation(rotation)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        tvTitle.isSelected = selected
    }

    fun expandSubmenu(expand: Boolean) {
        slvSubMenu.visibility = if (expand) View.VISIBLE else View.GONE
        // The splitter shows only while the group is collapsed, and the expanded group is raised
        // to elevation 24.
        mSplitter!!.visibility = if (!expand) View.VISIBLE else View.GONE

        elevation = if (expand) 24f else 0f
    }
}
