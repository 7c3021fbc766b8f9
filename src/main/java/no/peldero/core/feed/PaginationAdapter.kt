/*
 * Adapter that asks for more data as the user nears the end of the list. Binding any position
 * within prefetchCount of the last item calls onLoadMore once with the current item count; a flag
 * then blocks further calls until updateAsync delivers a list of a different size.
 */
package no.peldero.core.feed

import androidx.lifecycle.LifecycleOwner
import com.xwray.groupie.Group
import com.xwray.groupie.GroupieViewHolder

class PaginationAdapter(
    lifecycleOwner: LifecycleOwner, // Set to fragment or activity
    private val prefetchCount: Int,
    private val onLoadMore: ((Int) -> Unit)? = null
) : LifecycleAwareAdapter(lifecycleOwner) {

    private var previousCount = 0
    private var notifiedAboutLoadMore = false

    override fun onBindViewHolder(holder: GroupieViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Example: 20 items and prefetchCount 5, positions 16 to 19 trigger (20 - 16 = 4 < 5),
        // position 15 does not.
        if (itemCount - position < prefetchCount) {
            if (notifiedAboutLoadMore) {
                return
            }
            onLoadMore?.invoke(itemCount)
            notifiedAboutLoadMore = true
        }
    }

    /**
     * Payload rebinds follow the same rule, so partial updates near the end can also request more.
     */
    override fun onBindViewHolder(
        holder: GroupieViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
        if (itemCount - position < prefetchCount) {
            if (notifiedAboutLoadMore) {
                return
            }
            onLoadMore?.invoke(itemCount)
            notifiedAboutLoadMore = true
        }
    }

    override fun updateAsync(newGroups: MutableList<out Group>) {
        super.updateAsync(newGroups)
        // An update with the same group count leaves the flag set, so no new request is made until
        // the size changes.
        if (previousCount == newGroups.size) {
            return
        }
        previousCount = newGroups.size
        notifiedAboutLoadMore = false
    }
}
