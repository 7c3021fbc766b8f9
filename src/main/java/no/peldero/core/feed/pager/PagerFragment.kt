/*
 * Hosts a ViewPager2 of feed pages built from sideMenuItem, links it to the activity's line
 * indicator and reports page changes. On each page selection, the callback stores the page's menu
 * name, pushes the position and title into the activity-shared PagerViewModel, and tracks a
 * section visit. sideMenuItem must be filled before the view is created, because initPager hands
 * it to the adapter only once, in onViewCreated. A back press first returns the pager to page 0
 * before the host handles it.
 */
package no.peldero.core.feed.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import no.peldero.core.R
import no.peldero.core.nyheter.adapters.FeedsPagesAdapter
import no.peldero.core.nyheter.pojo.SideMenuItem
import no.peldero.core.nyheter.skeletonlib.ui.fragments.BaseFragment
import no.peldero.external.viewPagerIndicator.LinePageIndicator
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PagerFragment : BaseFragment() {

    private var mFeedsPagesAdapter: FeedsPagesAdapter? = null
    private val analyticsTrackerManager: AnalyticsTrackerManager by inject()
    private val pagerViewModel: PagerViewModel by sharedViewModel()
    var sideMenuItem: MutableList<SideMenuItem> = ArrayList()
    private var feedName: String = ""


    /**
     * Registered in initPager. If the adapter has no item at the position, it falls back to an
     * empty name, and that empty name is still sent and tracked.
     */
    private val onPageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            feedName = mFeedsPagesAdapter?.getMenuItem(position)?.name ?: ""
            pagerViewModel.setPagePosition(position)
            pagerViewModel.setPageTitle(feedName)
            analyticsTrackerManager.trackSectionVisited(feedName)
        }
    }


    override fun inflateLayout(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.feed_pager_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPager()
    }

    private fun initPager() {
        // Resets the shared position to 0 before pages are attached, because the activity-scoped
        // view model may still hold a position from an earlier view of this fragment.
        pagerViewModel.setPagePosition(0)
        mFeedsPagesAdapter = FeedsPagesAdapter(childFragmentManager, lifecycle, null)
        requireView().findViewById<ViewPager2>(R.id.pager).adapter = mFeedsPagesAdapter
        mFeedsPagesAdapter?.setMenuItems(sideMenuItem)
        // Keeps one page on each side of the current one alive, so neighbouring feeds stay built
        // while swiping.
        requireView().findViewById<ViewPager2>(R.id.pager).offscreenPageLimit = 1
        activity?.findViewById<LinePageIndicator>(R.id.indicator)?.setViewPager(requireView().findViewById(R.id.pager))
        activity?.findViewById<LinePageIndicator>(R.id.indicator)?.visibility = View.VISIBLE

        requireView().findViewById<ViewPager2>(R.id.pager).registerOnPageChangeCallback(onPageChangeCallback)
        // Seeds feedName with the first page so that onStart has a name to track. An empty menu
        // list gives an empty name.
        feedName =  mFeedsPagesAdapter?.getMenuItem(0)?.name ?: ""
    }

    override fun onStart() {
        super.onStart()

        // Runs each time the fragment becomes visible again, tracking the last page that was
        // selected, not just the first one.
        analyticsTrackerManager.trackSectionVisited(feedName)
    }

    override fun updateModel(forceUpdate: Boolean) {

    }


    override fun onTryBackPress(): Boolean {
        // While the pager is off page 0, it scrolls back to page 0 and returns false. It returns
        // true only when the pager is already on page 0. hasBackStack uses the same check.
        return if (requireView().findViewById<ViewPager2>(R.id.pager).currentItem != 0) {
            requireView().findViewById<ViewPager2>(R.id.pager).setCurrentItem(0, true)
            false
        } else {
            true
        }
    }

    override fun hasBackStack(): Boolean {
        return requireView().findViewById<ViewPager2>(R.id.pager).currentItem != 0
    }

    override fun onBackStackChanged() {

    }
}
