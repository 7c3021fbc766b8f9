/*
 * Loads a city pulse feed from a URL and publishes it to the UI as CityPulseFeedViewState through
 * LiveData. setUrl stores the URL and optional type and starts the first load, so it must be
 * called before reloadClicked or pulledToRefresh. Each load fetches items on the IO dispatcher and
 * computes map bounds for traffic message and water temperature items from their sub-item
 * locations. CityPulseFeedFacade then turns the items into card groups. The resulting Data state
 * carries the index to scroll to for the requested type.
 */
package no.peldero.core.citypulse.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import no.peldero.core.citypulse.api.CityPulseProvider
import no.peldero.core.citypulse.dto.CityPulseItem
import no.peldero.core.citypulse.dto.CityPulseItemType
import no.peldero.core.citypulse.ui.items.CityPulseCard
import no.peldero.core.citypulse.ui.items.CityPulseFeedFacade
import no.peldero.core.citypulse.ui.items.filterEmptyWidgets

class CityPulseFeedViewModel(
    private val cityPulseProvider: CityPulseProvider,
    private val cityPulseFeedFacade: CityPulseFeedFacade
) : ViewModel() {

    /**
     * Set by setUrl. If it is read before that, the exception is thrown inside the try in
     * getContent and ends up as the Error state.
     */
    private lateinit var url: String
    /**
     * Type value to scroll to, matched case-insensitively against item types. Null or empty keeps
     * the scroll index at 0.
     */
    private var type: String? = null

    private val _state = MutableLiveData<CityPulseFeedViewState>()
    val state: LiveData<CityPulseFeedViewState> = _state

    fun setUrl(url: String, type: String?) {
        this.url = url
        this.type = type
        getContentWithSpinner()
    }

    /**
     * Later reloads and refreshes then scroll to the top instead of jumping back to the type.
     */
    fun clearType() {
        type = null
    }

    fun reloadClicked() {
        getContentWithSpinner()
    }

    /**
     * Skips InProgress, so the current state stays until the new result is posted.
     */
    fun pulledToRefresh() {
        getContent()
    }

    private fun getContentWithSpinner() {
        _state.postValue(CityPulseFeedViewState.InProgress)
        getContent()
    }

    /**
     * Each call launches a new coroutine without cancelling earlier ones, so overlapping loads
     * each post a state and the last to finish wins.
     */
    private fun getContent() {
        viewModelScope.launch {
            try {
                val data = withContext(Dispatchers.IO) {
                    /**
                     * Calculate boundaries for TrafficMessages and WaterTemperature
                     * from the locations of their sub-items
                     */
                    cityPulseProvider.fetchItems(url)
                        .map { item ->
                            if (item.type == CityPulseItemType.TrafficMessages ||
                                item.type == CityPulseItemType.WaterTemperature
                            ) {
                                val builder = LatLngBounds.builder()
                                // Sub items without both coordinates are left out of the bounds.
                                val located = item.items.filter { it.location?.latitude != null && it.location?.longitude != null }
                                // The filter above guarantees both coordinates, so the 0.0
                                // fallbacks below are not reached in practice.
                                located
                                    .forEach { subItem ->
                                        val (lat, lon) = subItem.location?.run {
                                            (latitude ?: 0.0) to (longitude ?: 0.0)
                                        } ?: (0.0 to 0.0)

                                        builder.include(LatLng(lat, lon))
                                    }

                                // build() throws when nothing was included, so boundaries are left
                                // unset when no sub item has a location.
                                if (located.isNotEmpty()) {
                                    item.boundaries = builder.build()
                                }
                            }
                            return@map item
                        }
                }

                // An empty but successful response is shown as NoData rather than Error.
                if (data.isEmpty()) {
                    _state.postValue(CityPulseFeedViewState.NoData)
                } else {
                    val items = cityPulseFeedFacade.createCardItems(data)
                    val indexToScroll = extractIndexForType(data, items)
                    _state.postValue(CityPulseFeedViewState.Data(items, indexToScroll))
                }
            } catch (e: Throwable) {
                _state.postValue(CityPulseFeedViewState.Error)
            }
        }
    }

    /**
     * Sums the groupCount of the cards that come before the first non-empty item whose type
     * matches. For example, with types [A, B, C], group counts [2, 3, 1] and type "c", the result
     * is 2 + 3 = 5. If nothing matches, the result is the total of all group counts.
     */
    private fun extractIndexForType(list: List<CityPulseItem>, cards: List<CityPulseCard>): Int {
        var indexToScroll = 0
        val filteredList = list.filterEmptyWidgets()
        if (!type.isNullOrEmpty()) {
            for (i in filteredList.indices) {
                if (filteredList[i].type?.value?.equals(type, ignoreCase = true) == true) {
                    break
                }
                // Indexing cards by i requires that filterEmptyWidgets leaves the items aligned
                // one-to-one with the cards from createCardItems.
                indexToScroll += cards[i].groupCount
            }
        }
        return indexToScroll
    }
}
