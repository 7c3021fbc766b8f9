/*
 * Calls callback on downward scrolls once the last visible adapter position is within
 * visibleThreshold of the item count. For example, with 20 items and position 15 visible: 20 − 15
 * = 5 ≤ 5, so it fires. It can fire on every scroll event near the end, so isEnabled lets the
 * caller stop it while a load runs.
 */
package no.peldero.core.nyheter.ui.views

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class EndlessRecyclerViewScrollListener(private val visibleThreshold: Int = 5, val callback: () -> Unit) : RecyclerView.OnScrollListener() {
    var isEnabled = true
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (!isEnabled) return
        if (dy > 0) {
            var lastVisibleItem = 0
            val layoutManager = recyclerView.layoutManager
            val totalItemCount = layoutManager?.itemCount ?: 0
            if (layoutManager is StaggeredGridLayoutManager) {
                // Staggered grids report one last position per span, and the largest of these is
                // used.
                lastVisibleItem = layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: 0
            } else if (layoutManager is LinearLayoutManager) {
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            } else if (layoutManager is GridLayoutManager) {
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            }
            if (totalItemCount - lastVisibleItem <= visibleThreshold) callback()
        }
    }
}
