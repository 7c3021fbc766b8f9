package no.peldero.core.citypulse.ui

import android.os.Bundle
import android.view.View

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import com.xwray.groupie.GroupieAdapter

import kotlinx.android.synthetic.main.city_pulse_feed_fragment.*

import no.peldero.core.R

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The city pulse dashboard: the cards of [CityPulseFeedViewModel], scrolled to the card of the
 * widget type the screen was opened for, with pull to refresh and a retry on errors.
 */
class CityPulseFeedFragment : DefaultBaseFragmentImpl(R.layout.city_pulse_feed_fragment) {

    companion object {
        const val FEED_NAME = "FEED_NAME"
        const val CITY_PULSE_WIDGET_TYPE = "CITY_PULSE_WIDGET_TYPE"
        const val URL = "URL"
    }

    private val viewModel: CityPulseFeedViewModel by viewModel()
    private val adapter = GroupieAdapter()

    /**
     * Takes FEED_NAME (the screen title), URL (the dashboard to load) and CITY_PULSE_WIDGET_TYPE
     * (the card type to scroll to, may be null).
     */
    fun updateArgs(args: Bundle?) {
        arguments = args
        currentFragmentTitle = args?.getString(FEED_NAME)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = adapter
        swipeRefreshLayout.setOnRefreshListener { viewModel.pulledToRefresh() }
        retryButton.setOnClickListener { viewModel.reloadClicked() }
        viewModel.state.observe(viewLifecycleOwner, ::showState)
        // BaseFragment calls updateModel(false) from here.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Loads once per model (a re-created view shows the state the model kept), or again when
     * forced.
     */
    override fun updateModel(updated: Boolean) {
        if (updated || viewModel.state.value == null) {
            viewModel.setUrl(
                arguments?.getString(URL).orEmpty(),
                arguments?.getString(CITY_PULSE_WIDGET_TYPE)
            )
        }
    }

    private fun showState(state: CityPulseFeedViewState) {
        progressBar.isVisible = state == CityPulseFeedViewState.InProgress
        errorView.isVisible = state == CityPulseFeedViewState.Error
        emptyView.isVisible = state == CityPulseFeedViewState.NoData
        // A pull to refresh ends with whatever state the load gives.
        if (state != CityPulseFeedViewState.InProgress) {
            swipeRefreshLayout.isRefreshing = false
        }
        when (state) {
            is CityPulseFeedViewState.Data -> {
                // Fresh groups instead of a diff: a diff would keep footers that look unchanged
                // bound to the cards they replaced.
                adapter.clear()
                adapter.addAll(state.items)
                (recyclerView.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(state.indexToScroll, 0)
                // Only the first load scrolls to the asked card; later ones start at the top.
                viewModel.clearType()
            }
            CityPulseFeedViewState.NoData -> adapter.clear()
            else -> Unit
        }
    }
}
