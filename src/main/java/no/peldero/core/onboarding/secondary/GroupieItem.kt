/*
 * Base for Groupie rows that stores one layout resource and returns it as the row layout, wrapping
 * each inflated view in a Groupie view holder.
 */
package no.peldero.core.onboarding.secondary

import android.view.View
import androidx.annotation.LayoutRes
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

abstract class GroupieItem : Item {

    @LayoutRes
    private val layoutRes: Int

    constructor(@LayoutRes layoutRes: Int) : super() {
        this.layoutRes = layoutRes
    }

    /**
     * The id goes to Item so the adapter can match this row across updates.
     */
    constructor(@LayoutRes layoutRes: Int, id: Long) : super(id) {
        this.layoutRes = layoutRes
    }

    override fun createViewHolder(itemView: View) = GroupieViewHolder(itemView)

    override fun getLayout() = layoutRes
}
