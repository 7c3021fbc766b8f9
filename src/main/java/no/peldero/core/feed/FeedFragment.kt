package no.peldero.core.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.launch
import no.peldero.core.R
import no.peldero.core.feed.items.LoadingCard
import no.peldero.core.nyheter.pojo.Feed
import no.peldero.core.nyheter.skeletonlib.core.BackStackInterface
import no.peldero.core.nyheter.skeletonlib.core.DefaultBackStackDelegate
import no.peldero.core.nyheter.skeletonlib.ui.fragments.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * One news feed: the Feed under FEED_OBJ gives its title, the URL of its first page and whether
 * it is the default page (the only one that shows a suggestion card). Further pages load as the
 * list nears its end; pull to refresh and the error panel's button reload from the first page.
 */
class FeedFragment : BaseFragment(), BackStackInterface by DefaultBackStackDelegate() {

    private val feedViewModel: FeedViewModel by viewModel()

    private var feed: Feed? = null

    /**
     * Sets the arguments; must be called before the fragment is added.
     */
    fun updateArgs(args: Bundle?) {
        arguments = args
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feed = arguments?.getParcelable(FEED_OBJ)
        currentFragmentTitle = feed?.name
        feedViewModel.setDefaultPage(feed?.isDefault == true)
    }

    override fun inflateLayout(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.feed_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val errorView = view.findViewById<View>(R.id.rlErrMessage)
        val emptyView = view.findViewById<View>(R.id.tvEmpty)

        // onLoadMore fires while the list binds its rows, when the list may not change, so the load
        // starts on the next pass.
        val adapter = PaginationAdapter(viewLifecycleOwner, PREFETCH_COUNT) {
            recyclerView.post { loadNextPage() }
        }
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = adapter

        swipeRefreshLayout.setOnRefreshListener { updateModel(true) }
        view.findViewById<View>(R.id.ibRefresh).setOnClickListener { updateModel(true) }

        viewLifecycleOwner.lifecycleScope.launch {
            feedViewModel.feedItems.collect { items ->
                adapter.updateAsync(items.toMutableList())
                if (items.isNotEmpty()) {
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            feedViewModel.httpError.collect { show ->
                errorView.isVisible = show
                swipeRefreshLayout.isRefreshing = false
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            feedViewModel.emptyError.collect { show ->
                emptyView.isVisible = show
                swipeRefreshLayout.isRefreshing = false
            }
        }

        // Calls updateModel(false), so the first page loads once the list is ready.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * forceUpdate reloads from the first page. Otherwise the first page loads only while nothing
     * is shown, so a recreated view keeps the pages already loaded.
     */
    override fun updateModel(forceUpdate: Boolean) {
        val url = feed?.url ?: return
        if (!forceUpdate && feedViewModel.feedItems.value.isNotEmpty()) {
            return
        }
        view?.findViewById<View>(R.id.rlErrMessage)?.isVisible = false
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
        feedViewModel.getNewsItems(url, forceUpdate)
    }

    /**
     * While a page loads, or after it failed, the list ends with a LoadingCard; the failed one is
     * retried by that card's own button.
     */
    private fun loadNextPage() {
        if (feedViewModel.feedItems.value.lastOrNull() is LoadingCard) {
            return
        }
        feedViewModel.metaData.value?.nextUrl?.let { feedViewModel.getNewsItems(it) }
    }

    companion object {
        const val FEED_OBJ = "FEED_OBJ"

        /**
         * The next page is asked for when a row this close to the end is bound.
         */
        private const val PREFETCH_COUNT = 5
    }
}
