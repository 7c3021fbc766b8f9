/*
 * Holds the push notification preference for the settings screen and applies changes to it.
 * onStart logs the screen view and loads the stored value into isEnabled. onSwitch logs the
 * toggle, posts an event on UserPreferenceEventBus, starts the remote update in a coroutine, sets
 * or clears the beacon messaging id and then posts the new value. The origin only chooses which
 * analytics screen name and event context are used.
 */
package no.peldero.core.nyheter.ui.personalization.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import no.peldero.core.base.BaseViewModel
import no.peldero.core.base.ResultWrapper
import no.peldero.core.configuration.BeaconConfiguration
import no.peldero.core.nyheter.bus.UserPreferenceEventBus
import no.peldero.core.nyheter.core.NyheterCore
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.pojo.UserProfile
import no.peldero.core.userprofile.UserProfileRepository
import no.peldero.core.userprofile.UserProfileStorage
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class NotificationsViewModel(
    private val origin: Origin,
    val analyticsTrackerManager: AnalyticsTrackerManager,
    private val userProfileRepository: UserProfileRepository,
    private val appState: UserProfileStorage,
    private val beaconConfiguration: BeaconConfiguration
) : BaseViewModel(Dispatchers.Default) {

    private val _isEnabled = MutableLiveData<Boolean>()
    val isEnabled: LiveData<Boolean>
        get() = _isEnabled

    private fun trackToggleSwitch(isChecked: Boolean) {
        val eventContext = when (origin) {
            Origin.Profile -> AnalyticsConstants.EventContext.UserProfile
            Origin.Onboarding -> AnalyticsConstants.EventContext.Onboarding
        }
        if (isChecked) {
            analyticsTrackerManager.trackPushNotificationsEnabled(eventContext)
        } else {
            analyticsTrackerManager.trackPushNotificationsDisabled(eventContext)
        }
    }

    fun onStart() {
        // Track screen view.
        val screenName = when (origin) {
            Origin.Profile -> AnalyticsConstants.ScreenName.PushNotificationSettings
            Origin.Onboarding -> AnalyticsConstants.ScreenName.OnboardingPushNotifications
        }
        analyticsTrackerManager.trackScreen(screenName)

        // Load current state
        val userPreferences: UserProfile = appState.userProfile

        // setValue delivers to observers at once and must run on the main thread, as it does when
        // called from the fragment's onStart.
        _isEnabled.value = userPreferences.pushNotificationsEnabled
    }

    fun onSwitch(isChecked: Boolean) {
        /* Whenever the user changes the push notifications preference, post an event in the
        UserPreferenceEventBus. */
        trackToggleSwitch(isChecked)
        UserPreferenceEventBus.instance.post(null)
        // The update runs in the view model's coroutine scope, and isEnabled is posted without
        // waiting for its result.
        launch {
            val result = userProfileRepository.updateNotificationSettings(isChecked)
            when (result) {
                is ResultWrapper.Success -> {
                }
                is ResultWrapper.NetworkError -> {
                }
                is ResultWrapper.GenericError -> {
                }
            }
        }

        // Enabling registers this device's id with the beacon service and disabling clears it.
        // Nothing happens when no beacon service is set.
        beaconConfiguration.beaconService?.setMessagingId(
            if (isChecked) NyheterCore.getDeviceId() else null
        )

        // postValue hands the value to the main thread later, so the fragment's observer sees it
        // only after onSwitch has returned.
        _isEnabled.postValue(isChecked)
    }
}
