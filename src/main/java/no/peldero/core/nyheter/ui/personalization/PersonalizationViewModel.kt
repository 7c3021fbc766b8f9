/*
 * One TopicDelegate is chosen by mode, and it owns the mutable set of chosen ids that both loading
 * and toggling use. loadData subscribes to the delegate's topics and publishes Progress, then Data
 * or Error, on stateLiveData, ticking each topic whose id is in that set. Toggles edit the same
 * set, update the count and send a selected or deselected analytics event for the mode. wasChanged
 * stays true after any toggle until resetWasChanged.
 */
package no.peldero.core.nyheter.ui.personalization

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants.EventContext
import no.peldero.core.nyheter.network.NetworkApi
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity.Initiator
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity.Mode
import no.peldero.core.userprofile.UserProfileStorage
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager
import rx.Subscription

/**
 * The topics of one mode with the stored profile's choices ticked. Changes stay here until the
 * screen hands [selectedItems] to the profile on leaving.
 */
class PersonalizationViewModel(
    api: NetworkApi,
    storage: UserProfileStorage,
    private val analyticsTrackerManager: AnalyticsTrackerManager,
    private val mode: Mode?,
    initiator: Initiator?
) : ViewModel() {

    /**
     * A null mode falls to NoOpTopicDelegate, and trackSelection then sends no event.
     */
    private val delegate: TopicDelegate = when (mode) {
        Mode.INTERESTS -> InterestsDelegate(api, initiator, storage.userProfile)
        Mode.DISTRICTS -> DistrictDelegate(api, initiator, storage.userProfile)
        Mode.ORGANIZERS -> OrganizersDelegate(api, initiator, storage.userProfile)
        Mode.ASSOCIATIONS -> AssociationsDelegate(api, initiator, storage.userProfile)
        else -> NoOpTopicDelegate
    }

    /**
     * A null initiator counts as the user profile.
     */
    private val eventContext = when (initiator) {
        Initiator.ONBOARDING, Initiator.SECONDARY -> EventContext.Onboarding
        Initiator.FEED -> EventContext.Feed
        else -> EventContext.UserProfile
    }

    private val _stateLiveData = MutableLiveData<State>()
    val stateLiveData: LiveData<State> = _stateLiveData

    /**
     * Starts at the number of ids the delegate already holds from the stored profile.
     */
    private val _selectedItemsCountLiveData = MutableLiveData(delegate.selectedItemsIds.size)
    val selectedItemsCountLiveData: LiveData<Int> = _selectedItemsCountLiveData

    val selectedItems: Set<Long>
        get() = delegate.selectedItemsIds

    var wasChanged = false
        private set

    private var subscription: Subscription? = null

    fun onStart() {
        analyticsTrackerManager.trackScreen(delegate.analyticsScreenName)
        // Skipped when topics are already shown, so returning to the screen keeps the list and its
        // ticks.
        if (_stateLiveData.value !is State.Data) loadData()
    }

    fun loadData() {
        // Cancelling the earlier load stops a late result from overwriting newer state.
        subscription?.unsubscribe()
        // postValue can be called from whichever thread the delegate's observable emits on.
        _stateLiveData.postValue(State.Progress)
        subscription = delegate.data.subscribe({ topics ->
            _stateLiveData.postValue(State.Data(topics.map { Item(it, it.id in delegate.selectedItemsIds) }))
        }, {
            _stateLiveData.postValue(State.Error)
        })
    }

    /**
     * The item's flag has already been flipped by the list.
     */
    fun itemSelectionChanged(item: Item) {
        val id = item.data.id
        // This edits the delegate's own set, so selectedItems and later loads see the change.
        if (item.isSelected) delegate.selectedItemsIds.add(id) else delegate.selectedItemsIds.remove(id)
        wasChanged = true
        // setValue, unlike postValue, must run on the main thread.
        _selectedItemsCountLiveData.value = delegate.selectedItemsIds.size
        trackSelection(item.isSelected)
    }

    fun resetWasChanged() {
        wasChanged = false
    }

    private fun trackSelection(selected: Boolean) = with(analyticsTrackerManager) {
        when (mode) {
            Mode.INTERESTS -> if (selected) trackInterestSelected(eventContext) else trackInterestDeselected(eventContext)
            Mode.DISTRICTS -> if (selected) trackDistrictSelected(eventContext) else trackDistrictDeselected(eventContext)
            Mode.ORGANIZERS -> if (selected) trackEventOrganizerSelected(eventContext) else trackEventOrganizerDeselected(eventContext)
            Mode.ASSOCIATIONS -> if (selected) trackAssociationSelected(eventContext) else trackAssociationDeselected(eventContext)
            else -> Unit
        }
    }

    override fun onCleared() {
        // Stops a load still running when the screen's scope ends.
        subscription?.unsubscribe()
        super.onCleared()
    }
}
