/*
 * Lists the states the feed screen can show: loading, error, empty, or card groups together with a
 * scroll target index.
 */
package no.peldero.core.citypulse.ui

import com.xwray.groupie.Group

sealed class CityPulseFeedViewState {
    object InProgress : CityPulseFeedViewState()
    object Error : CityPulseFeedViewState()
    object NoData : CityPulseFeedViewState()
    data class Data(
        val items: List<Group>,
        val indexToScroll: Int
    ) : CityPulseFeedViewState()
}
