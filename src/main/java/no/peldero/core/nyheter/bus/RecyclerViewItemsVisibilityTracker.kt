/*
 * Tracks which adapter positions of a RecyclerView with a LinearLayoutManager are completely
 * visible. It calls onBecomeVisible when a position enters that range, and onBecomeInvisible with
 * the position and its visible milliseconds when it leaves. Scrolling, attaching to a window and
 * lifecycle resume recompute the range, while detaching and pause treat every item as gone. All of
 * these paths go through handleRange, which diffs the new range against the previous one and keeps
 * entry times in a shared map.
 */
package no.peldero.core.nyheter.bus

import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewItemsVisibilityTracker(private val recyclerView: RecyclerView,
                                         lifecycleOwner: LifecycleOwner? = null,
                                         private val onBecomeVisible: (Int) -> Unit = {},
                                         private val onBecomeInvisible: (Pair<Int, Long>) -> Unit = {}
) : LifecycleObserver {

    // Maps a position to the millisecond time it became completely visible; an entry exists only
    // while that position is inside lastRange.
    private val fullyVisibleItems = mutableMapOf<Int, Long>()
    // The range -1..-1 marks "nothing visible"; handleRange filters out its -1, so it produces no
    // callbacks of its own.
    private var lastRange = IntRange(-1, -1)
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            calculateFullyVisibleItems()
        }
    }

    init {
        recyclerView.addOnScrollListener(scrollListener)
        lifecycleOwner?.lifecycle?.addObserver(this)
        recyclerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                calculateFullyVisibleItems()
            }

            override fun onViewDetachedFromWindow(v: View?) {
                handleRange(IntRange(-1, -1))
            }

        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        calculateFullyVisibleItems()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        handleRange(IntRange(-1, -1))
    }

    private fun calculateFullyVisibleItems() {
        val currentRange = (recyclerView.layoutManager as? LinearLayoutManager)?.let {
            val first = it.findFirstCompletelyVisibleItemPosition()
            val last = it.findLastCompletelyVisibleItemPosition()
            // -1 means no completely visible item, which counts as every item leaving view.
            if (first < 0 || last < 0) return handleRange(IntRange(-1, -1))
            IntRange(first, last)
        } ?: return
        handleRange(currentRange)
    }

    private fun handleRange(currentRange: IntRange) {
        if (lastRange == currentRange) return
        // Example: moving from 2..5 to 4..7 reports 2 and 3 as invisible and 6 and 7 as visible,
        // while 4 and 5 keep their original timestamps.
        val invisibleItems = (lastRange - currentRange).filter { it >= 0 }
        for (item in invisibleItems) {
            val visibleAt = fullyVisibleItems[item]
            // A position with no stored time reports a duration of zero.
            val visibleTime = if (visibleAt != null) now() - visibleAt else 0L
            fullyVisibleItems.remove(item)
            onBecomeInvisible(item to visibleTime)
        }
        val visibleItems = (currentRange - lastRange).filter { it >= 0 }
        for (item in visibleItems) {
            val now = now()
            fullyVisibleItems[item] = now
            onBecomeVisible(item)
        }
        lastRange = currentRange
    }

    private fun now() = System.currentTimeMillis()
}
