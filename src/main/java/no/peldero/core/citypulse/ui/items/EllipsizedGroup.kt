package no.peldero.core.citypulse.ui.items

import com.xwray.groupie.Group
import com.xwray.groupie.NestedGroup

import kotlin.math.min

/**
 * A simple nested group that's ellipsizing it's items to [limit]
 *
 * Constructor allows to set [isExpanded] and [limit] value
 *
 * [children] is a list that follows all children, but ellipsized one [ellipsisItem] is being displayed instead
 * of things that break the limit
 *
 */
open class EllipsizedGroup(
    protected val ellipsisItem: Group,
    public var isExpanded: Boolean = false,
    protected open val limit: Int
) : NestedGroup() {

    /**
     * Number of [children] shown ahead of [ellipsisItem] while collapsed, one more than [limit]
     */
    private val expandableLimit
        get() = limit + 1

    /**
     * all child groups, including those hidden behind [ellipsisItem]
     */
    public val children = mutableListOf<Group>()

    /**
     * calls [onToggleExpanded] if toggling field
     */
    public fun setIsExpanded(expanded: Boolean) {
        // onToggleExpanded flips isExpanded and sends the notifications, so a call with the
        // current value changes nothing.
        if (isExpanded != expanded) {
            onToggleExpanded()
        }
    }

    override fun add(position: Int, group: Group) {
        super.add(position, group)
        children.add(position, group)
        // Item count of the children before the insertion point. With earlier children of 2 and 3
        // items this gives 5.
        val adapterPosition =
            children
                .subList(0, position)
                .run(GroupUtils::getItemCount)
        when {
            // When expanded, every item of the new group is announced.
            isExpanded -> notifyItemRangeInserted(adapterPosition, group.itemCount)
            (adapterPosition) <= expandableLimit -> {
                // When collapsed, only an insertion at or before expandableLimit is announced, and
                // only the part that fits before it. Later insertions stay hidden behind the ellipsis.
                notifyItemRangeInserted(adapterPosition, min(group.itemCount, expandableLimit - adapterPosition))
            }
        }
    }

    override fun add(group: Group) {
        super.add(group)
        add(itemCount - 1, group)
    }

    override fun addAll(groups: Collection<Group>) {
        // Empty input returns before super is touched, so no notification is sent.
        if (groups.isEmpty()) {
            return
        }
        super.addAll(groups)
        addAll(itemCount - 1, groups)
    }

    override fun addAll(position: Int, groups: Collection<Group>) {
        if (groups.isEmpty()) {
            return
        }
        super.addAll(position, groups)
        children.addAll(position, groups)
        val adapterPosition =
            children
                .subList(0, position)
                .run(GroupUtils::getItemCount)
        val insertedItemCount = groups.run(GroupUtils::getItemCount)
        when {
            isExpanded -> {

                notifyItemRangeInserted(
                    adapterPosition,
                    insertedItemCount
                )

            }
            // When collapsed, only the part that fits before expandableLimit is announced. With
            // limit 3 (expandableLimit 4), adapterPosition 2 and 5 new items, 2 items are
            // announced at 2.
            adapterPosition <= expandableLimit -> notifyItemRangeInserted(
                adapterPosition,
                min(insertedItemCount, expandableLimit - adapterPosition)
            )
        }
    }

    override fun remove(group: Group) {
        // A group that is not a child is ignored and sends no notification.
        if (!children.contains(group)) {
            return
        }
        super.remove(group)
        if (isExpanded) {
            // The offset is read while the group is still in [children], because positions resolve
            // through [children].
            val adapterPosition = getItemCountBeforeGroup(group)
            children.remove(group)
            notifyItemRangeRemoved(adapterPosition, group.itemCount)
        } else {
            // When collapsed, the removal is not announced as a range.
            children.remove(group)
        }
    }

    override fun removeAll(groups: Collection<Group>) {
        // This is all or nothing: if any group is not a child, none is removed.
        if (groups.isEmpty() || !children.containsAll(groups)) {
            return
        }
        super.removeAll(groups)
        if (isExpanded) {
            // Each offset is read while its group is still in [children].
            groups.forEach { group ->
                val adapterPosition = getItemCountBeforeGroup(group)
                children.remove(group)
                notifyItemRangeRemoved(adapterPosition, group.itemCount)
            }
        } else {
            children.removeAll(groups)
        }
    }

    /**
     * With limit 3 and 10 children, this is 4 while collapsed and 10 while expanded.
     */
    private val ellipsisPosition
        get() = if (isExpanded) children.size else min(expandableLimit, children.size)


    /**
     * returns [ellipsisItem] at the [ellipsisPosition] and an item of [children]
     */
    override fun getGroup(position: Int): Group = when (position) {
        // Only the ellipsis slot maps to [ellipsisItem]. Every other position indexes [children]
        // directly.
        ellipsisPosition -> ellipsisItem
        else -> children[position]
    }


    /**
     * returns [ellipsisPosition] when group is an [ellipsisItem] instance and otherwise
     * [children].indexOf(group)
     */
    override fun getPosition(group: Group): Int = when {
        // The ellipsis is reported at the slot it is shown in.
        group === ellipsisItem -> ellipsisPosition
        else -> children.indexOf(group)
    }

    /**
     * The inc() adds the ellipsis slot. With limit 3 and 10 children, this is 5 collapsed and 11
     * expanded.
     */
    override fun getGroupCount(): Int = when {
        isExpanded -> children.size
        else -> children.size.coerceAtMost(expandableLimit)
    }.inc()

    /**
     * Number of all [children], regardless of [isExpanded]
     */
    open val childCount get() = children.size

    /**
     * End-point for toggling [isExpanded].
     *
     * Removes or adds number of items of [children],
     * to synchronize the view with [ellipsisItem]
     *
     * Override to give behaviour once [isExpanded]
     */
    open fun onToggleExpanded() {
        // Counts are taken on both sides of the flip, and only the difference is announced, just
        // above the ellipsis item, which keeps its view. Going from 7 to 12 items inserts 5 at
        // position 6.
        val oldCount = itemCount
        isExpanded = !isExpanded
        val newCount = itemCount
        when {
            oldCount > newCount -> notifyItemRangeRemoved(newCount - 1, oldCount - newCount)
            else -> notifyItemRangeInserted(oldCount - 1, newCount - oldCount)
        }
    }


    /**
     *
     * A filter that captures whether to pass group and it's [position] for
     * dispatching group changes to underlying adapter or not
     */
    open fun dispatchChildChanges(
        group: Group,
        position: Int
    ): Boolean = isExpanded ||
            position >= 0 && position <= expandableLimit ||
            group === ellipsisItem


    /**
     * A filter that captures whether to pass [group] for
     * dispatching group changes to underlying adapter or not
     *
     * Applied on callbacks that passes range changes, so position precision is skipped
     */
    open fun dispatchChildChanges(group: Group): Boolean =
        isExpanded || group === ellipsisItem


    /**
     * dispatches event if [dispatchChildChanges] with the implied [group] passes the test
     */
    override fun onChanged(group: Group): Unit =
        if (dispatchChildChanges(group)) super.onChanged(group) else Unit


    /**
     * dispatches event if [dispatchChildChanges] with the implied [group] and [position] passes the test
     */
    override fun onItemInserted(group: Group, position: Int): Unit =
        if (dispatchChildChanges(group, position)) super.onItemInserted(group, position) else Unit

    /**
     * dispatches event if [dispatchChildChanges] with the implied [group] and [position] passes the test
     */
    override fun onItemChanged(group: Group, position: Int): Unit =
        if (dispatchChildChanges(group, position)) super.onItemChanged(group, position) else Unit


    /**
     * dispatches event if [dispatchChildChanges] with the implied [group] and [position] passes the test
     */
    override fun onItemChanged(group: Group, position: Int, payload: Any?): Unit =
        if (dispatchChildChanges(group, position)) super.onItemChanged(
            group,
            position,
            payload
        ) else Unit


    /**
     * dispatches event if [dispatchChildChanges] with the implied [group] and [position] passes the test
     */
    override fun onItemRemoved(group: Group, position: Int): Unit =
        if (dispatchChildChanges(group, position)) super.onItemRemoved(group, position) else Unit


    /**
     * dispatches event if [dispatchChildChanges] with the implied [group] passes the test
     */
    override fun onItemRangeChanged(group: Group, positionStart: Int, itemCount: Int): Unit =
        if (dispatchChildChanges(group)) super.onItemRangeChanged(
            group,
            positionStart,
            itemCount
        ) else Unit


    /**
     * dispatches event if [dispatchChildChanges] with the implied [group] passes the test
     */
    override fun onItemRangeChanged(
        group: Group,
        positionStart: Int,
        itemCount: Int,
        payload: Any?
    ): Unit =
        if (dispatchChildChanges(group)) super.onItemRangeChanged(
            group,
            positionStart,
            itemCount,
            payload
        ) else Unit


    /**
     * dispatches event if [dispatchChildChanges] with the implied [group] passes the test
     */
    override fun onItemRangeInserted(group: Group, positionStart: Int, itemCount: Int): Unit =
        if (dispatchChildChanges(group)) super.onItemRangeInserted(
            group,
            positionStart,
            itemCount
        ) else Unit


    /**
     * dispatches event if [dispatchChildChanges] with the implied [group] passes the test
     */
    override fun onItemRangeRemoved(group: Group, positionStart: Int, itemCount: Int): Unit =
        if (dispatchChildChanges(group)) super.onItemRangeRemoved(
            group,
            positionStart,
            itemCount
        ) else Unit


    /**
     * dispatches event if [dispatchChildChanges] with the implied [group]  passes the test
     */
    override fun onItemMoved(group: Group, fromPosition: Int, toPosition: Int): Unit =
        if (dispatchChildChanges(group)) super.onItemMoved(
            group,
            fromPosition,
            toPosition
        ) else Unit

}
