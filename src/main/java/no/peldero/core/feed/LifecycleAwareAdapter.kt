/*
 * Groupie adapter that measures how much of each LOLifecycleAwareCard is visible in its
 * RecyclerView and drives the card's widget and lifecycle calls from that. Attaching to a
 * RecyclerView installs a scroll listener that, on each scroll, compares every visible card's
 * percentage with its last value around the 50 percent mark. Attaching and detaching a card's view
 * call its onStart and onStop, and an observer on the owner's lifecycle forwards resume and pause
 * to the cards on screen. The recyclerView field, set on attach and cleared on detach, is the
 * state that observer depends on; before attachment resume and pause do nothing.
 */
package no.peldero.core.feed

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xwray.groupie.GroupieAdapter
import com.xwray.groupie.GroupieViewHolder
import no.peldero.core.localOffers.LOLifecycleAwareCard
import kotlin.math.min

abstract class LifecycleAwareAdapter(
    val lifecycleOwner: LifecycleOwner // Pass fragment or activity
) : GroupieAdapter() {

    /**
     * Set while attached to a RecyclerView; the lifecycle observer reads it and skips all work
     * when it is null.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Kept so onDetachedFromRecyclerView can remove the same listener that was added.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Calls onSuccess only when the holder at this adapter position is bound and its item is a
     * LOLifecycleAwareCard; otherwise nothing happens. The card receives the application context,
     * not the item view's context.
     */
    private fun RecyclerView.tryToMeasureLocalOffersCard(
        index: Int,
        onSuccess: (Context, LOLifecycleAwareCard) -> Unit
    ) {
        // Get reference to the view holder at this position
        // Try to cast it to a lifecycle aware card
        (findViewHolderForAdapterPosition(index) as? GroupieViewHolder)?.apply {
            if (item is LOLifecycleAwareCard) {
                val context = itemView.context.applicationContext
                val card = item as LOLifecycleAwareCard
                onSuccess(context, card)
            }
        }
    }

    private fun RecyclerView.setupScrollListener() {
        addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Last measured visibility per adapter position, so each scroll can compare with the
            // previous value; it lives as long as this listener and is keyed by position, not by
            // card.
            var lastScrollPercentage: MutableMap<Int, Float> = mutableMapOf()

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Requires a LinearLayoutManager, as the cast is unchecked.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstIndex = layoutManager.findFirstVisibleItemPosition()
                val lastIndex = layoutManager.findLastVisibleItemPosition()
                val globalRect = Rect()
                // The RecyclerView's on-screen bounds, taken once per scroll and reused for every
                // visible item.
                recyclerView.getGlobalVisibleRect(globalRect)
                (firstIndex..lastIndex).forEach { index ->
                    val view = layoutManager.findViewByPosition(index) ?: return@forEach
                    recyclerView.tryToMeasureLocalOffersCard(index) { context, card ->
                        val percentage = view.getRecyclerPercentage(globalRect)
                        // Items measured at 0 are skipped entirely, so their stored percentage
                        // keeps its last nonzero value.
                        if (percentage > 0) {

                            // On first sighting previous equals the current value, so a card first
                            // seen at 70 goes through the plain above-50 branch rather than a
                            // reset.
                            if (lastScrollPercentage[index] == null) {
                                // Initialize
                                lastScrollPercentage[index] = percentage
                            }

                            val previous = lastScrollPercentage[index]!!

                            when {

                                // Crossing upward past 50, e.g. 40 then 60, hides and reshows the
                                // widget to restart it and triggers the spot timer.
                                percentage > 50 && previous < 50 -> {
                                    // Reset
                                    card.widgetInvisible(context)
                                    card.widgetVisible(context)
                                    card.triggerSpotTimeCounter()
                                }

                                // Staying above 50: a loaded card is marked as interacted on each
                                // such scroll, and visibility and the timer are triggered again.
                                percentage > 50 -> {
                                    // make widget visible
                                    if (card.isLoaded()) {
                                        card.interacted = true
                                    }
                                    card.widgetVisible(context)
                                    card.triggerSpotTimeCounter()
                                }


                                // Dropping from above 50 to between 0 and 50, e.g. 80 then 30,
                                // resets the widget the same way as crossing upward.
                                percentage > 0 && previous > 50 -> {
                                    // Reset
                                    card.widgetInvisible(context)
                                    card.widgetVisible(context)
                                    card.triggerSpotTimeCounter()
                                }

                                // Staying partly visible below 50 keeps the widget visible and the
                                // timer going without a reset.
                                percentage > 0 && previous < 50 -> {
                                    card.widgetVisible(context)
                                    card.triggerSpotTimeCounter()
                                }

                                else -> {
                                    // Reached only when previous is exactly 50 and the current
                                    // value is at most 50.
                                    card.widgetInvisible(context)
                                }
                            }

                            // Stored after the branch so the next scroll compares against this
                            // value.
                            lastScrollPercentage[index] = percentage
                        }
                    }
                }
            }
        }.also { scrollListener = it })
    }

    /**
     * Returns the share of this view's height inside the RecyclerView's visible bounds, from 0 to
     * 100. If the view reaches the list's bottom edge, the visible part runs from the visible
     * rect's top to the list's bottom; otherwise from the list's top to the visible rect's bottom.
     * Example: height 200, list bottom 1000, visible top 900 and bottom 1100 gives (1000 - 900) /
     * 200 = 0.5, so 50. Zero height or no visible rect gives 0, and the ratio is capped at 1.
     */
    private fun View.getRecyclerPercentage(globalVisibleRect: Rect): Float {
        val localRect = Rect()
        if (height <= 0) return 0f
        return if (getGlobalVisibleRect(localRect))
            100f * if (localRect.bottom >= globalVisibleRect.bottom) {
                min(
                    (globalVisibleRect.bottom - localRect.top) / height.toFloat(),
                    1.0f
                )
            } else
                min((localRect.bottom - globalVisibleRect.top) / height.toFloat(), 1.0f)
        else
            0f
    }

    /**
     * Each card whose view enters the window gets onStart with the owner; onViewDetachedFromWindow
     * mirrors this with onStop.
     */
    override fun onViewAttachedToWindow(holder: GroupieViewHolder) {
        super.onViewAttachedToWindow(holder)

        // Setup lifecycle
        (holder.item as? LOLifecycleAwareCard)?.let {
            it.onStart(lifecycleOwner, holder.itemView.context.applicationContext)
        }
    }

    override fun onViewDetachedFromWindow(holder: GroupieViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder.item as? LOLifecycleAwareCard)?.let {
            it.onStop(holder.itemView.context.applicationContext)
        }
    }

    /**
     * Remembers the RecyclerView for the lifecycle observer and installs the scroll listener once
     * per attachment.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        recyclerView?.apply {
            setupScrollListener()
        }
    }

    /**
     * Removes the listener from the RecyclerView stored at attach time, then clears that
     * reference.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        scrollListener?.let { this.recyclerView?.removeOnScrollListener(it) }
        this.recyclerView = null
    }

    /**
     * Observer registered once at construction; its callbacks act only on cards between the first
     * and last visible positions.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                recyclerView?.let {
                    val layoutManager = it.layoutManager as LinearLayoutManager
                    val firstIndex = layoutManager.findFirstVisibleItemPosition()
                    val lastIndex = layoutManager.findLastVisibleItemPosition()
                    val globalRect = Rect()
                    it.getGlobalVisibleRect(globalRect)
                    (firstIndex..lastIndex).forEach { index ->
                        it.tryToMeasureLocalOffersCard(index) { context, card ->
                            val view = layoutManager.findViewByPosition(index) ?: return@tryToMeasureLocalOffersCard
                            val percentage = view.getRecyclerPercentage(globalRect)
                            // On resume, a card more than half visible counts as interacted before
                            // it receives onResume, matching the scroll rule above 50.
                            if (percentage > 50f) {
                                card.interacted = true
                            }
                            card.onResume(context)
                        }
                    }
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                // On pause every visible card gets onPause, with no visibility percentage check.
                recyclerView?.let {
                    val layoutManager = it.layoutManager as LinearLayoutManager
                    val firstIndex = layoutManager.findFirstVisibleItemPosition()
                    val lastIndex = layoutManager.findLastVisibleItemPosition()
                    (firstIndex..lastIndex).forEach { index ->
                        it.tryToMeasureLocalOffersCard(index) { context, card ->
                            card.onPause(context)
                        }
                    }
                }
            }
        })
    }
}
