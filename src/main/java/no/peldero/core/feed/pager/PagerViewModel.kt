/*
 * Shares pager state and one-off toolbar signals between the pager fragment and any other screen
 * using the same view model. Position and title are StateFlows, so a new collector gets the latest
 * value at once. The logo and title signals go through channels, and each signal reaches one
 * collector a single time.
 */
package no.peldero.core.feed.pager

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class PagerViewModel : ViewModel() {

    private val _showToolbarLogo = Channel<Unit>()
    val showToolbarLogo: Flow<Unit> = _showToolbarLogo.receiveAsFlow()


    private val _showToolbarTitle = Channel<Unit>()
    val showToolbarTitle: Flow<Unit> = _showToolbarTitle.receiveAsFlow()

    private val _currentPagerPosition = MutableStateFlow(0)
    val currentPagerPosition: StateFlow<Int> = _currentPagerPosition

    private val _currentPagerTitle = MutableStateFlow<String?>(null)
    val currentPagerTitle: StateFlow<String?> = _currentPagerTitle


    /**
     * The default Channel has no buffer, so trySend drops the signal when no collector is waiting
     * instead of suspending.
     */
    fun shouldShowToolbarLogo() {
        viewModelScope.launch {
            _showToolbarLogo.trySend(Unit)
        }
    }

    fun shouldShowToolbarTitle() {
        viewModelScope.launch {
            _showToolbarTitle.trySend(Unit)
        }
    }

    /**
     * A StateFlow ignores a value equal to the current one, so setting the same position again
     * reaches no collector.
     */
    fun setPagePosition(position: Int) {
        viewModelScope.launch {
            _currentPagerPosition.emit(position)
        }
    }

    fun setPageTitle(title: String?) {
        viewModelScope.launch {
            _currentPagerTitle.emit(title)
        }
    }

}
