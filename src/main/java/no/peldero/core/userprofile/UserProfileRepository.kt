/*
 * Keeps the user's profile in step between local storage and a remote profile service, and builds
 * the rows of the profile screen. The follow and unfollow methods change the organizer or
 * association id lists of the stored profile and send the whole profile in a PUT. They store the
 * server's copy only when the response succeeds and carries data. initUserProfile,
 * updateNotificationSettings and sendUserProfile run through safeApiCall on the injected
 * dispatcher and return a ResultWrapper. generateItems builds the row list from the auth state and
 * configuration flags, and the list is posted to userProfileItems at construction and on each
 * refresh call.
 */
package no.peldero.core.userprofile

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

import no.peldero.core.R
import no.peldero.core.base.ResultWrapper
import no.peldero.core.base.safeApiCall
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.configuration.AuthConfiguration
import no.peldero.core.configuration.BeaconConfiguration
import no.peldero.core.configuration.PersonalizationConfiguration
import no.peldero.core.configuration.supportCalendar
import no.peldero.core.configuration.supportCommunity
import no.peldero.core.configuration.supportDistricts
import no.peldero.core.configuration.supportInterests
import no.peldero.core.nyheter.helpers.AppAuthState
import no.peldero.core.nyheter.network.responses.NetResponse
import no.peldero.core.nyheter.network.responses.RequestParcel
import no.peldero.core.nyheter.pojo.UserProfile
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity

import retrofit2.Response

/**
 * Only the three safeApiCall methods use dispatcher; the follow and unfollow methods run on
 * whatever context their caller uses.
 */
class UserProfileRepository(
         val userProfileService: UserProfileService,
         val storage: UserProfileStorage,
         val appConfiguration: AppConfiguration,
         val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Values arrive through postValue, so observers see them later on the main thread; nothing
     * reposts them except refresh, so callers must call it after the stored profile or auth state
     * changes.
     */
    val userProfileItems = MutableLiveData<List<UserProfileItemModel>>()

    /**
     * These lazy delegates are declared before the init block because init calls generateItems,
     * which reads them, and Kotlin runs initializers in declaration order; each is read once and
     * later configuration changes are not seen.
     */
    private val beaconConfiguration by lazy { appConfiguration.beaconConfiguration }
    private val authConfiguration by lazy { appConfiguration.authConfiguration }
    val personalizationConfiguration by lazy { appConfiguration.personalizationConfiguration }

    init {
        userProfileItems.postValue(generateItems())
    }

    /**
     * Nothing is written to storage before the PUT; if the response is null, unsuccessful or has
     * no data, storage keeps its previous copy.
     */
    suspend fun followOrganizer(organizerId: Long){
        val profile = storage.getUserProfile()
        profile.getCalendarOrganizerIds().add(organizerId)
        val response = userProfileService.putUserProfile(RequestParcel(profile))
        if (response != null && response.isSuccessful) {
            val responseBody = response.body()
            val responseProfile = responseBody?.data
            if (responseProfile != null) {
                storage.storeUserProfile(responseProfile)
            }
        }
    }

    suspend fun unFollowOrganizer(organizerId: Long) {
        val profile = storage.getUserProfile()
        // When the id was not in the list, remove returns false and the method returns without any
        // network call.
        if (!profile.getCalendarOrganizerIds().remove(organizerId)) return
        val response = userProfileService.putUserProfile(RequestParcel(profile))
        if (response != null && response.isSuccessful) {
            val responseBody = response.body()
            val responseProfile = responseBody?.data
            if (responseProfile != null) {
                storage.storeUserProfile(responseProfile)
            }
        }
    }

    /**
     * Reads storage on each call, so the answer reflects the last profile stored, which after a
     * follow is the server's returned copy.
     */
    fun isFollowedOrganizer(organizerId: Long): Boolean =
            storage.getUserProfile().getCalendarOrganizerIds().contains(organizerId)

    suspend fun followAssociation(associationId: Long){
        val profile = storage.getUserProfile()
        profile.getCommunityRemoteAssociationIds().add(associationId)
        val response = userProfileService.putUserProfile(RequestParcel(profile))
        if (response != null && response.isSuccessful) {
            val responseBody = response.body()
            val responseProfile = responseBody?.data
            if (responseProfile != null) {
                storage.storeUserProfile(responseProfile)
            }
        }
    }

    suspend fun unFollowAssociation(associationId: Long) {
        val profile = storage.getUserProfile()
        if (!profile.getCommunityRemoteAssociationIds().remove(associationId)) return
        val response = userProfileService.putUserProfile(RequestParcel(profile))
        if (response != null && response.isSuccessful) {
            val responseBody = response.body()
            val responseProfile = responseBody?.data
            if (responseProfile != null) {
                storage.storeUserProfile(responseProfile)
            }
        }
    }

    fun isFollowedAssociation(associationId: Long): Boolean =
            storage.getUserProfile().getCommunityRemoteAssociationIds().contains(associationId)

    /**
     * A non-null unsuccessful response throws, and handling of that exception is left to
     * safeApiCall; a null response or missing body yields null and leaves storage untouched;
     * successful data is stored by also and then returned.
     */
    suspend fun initUserProfile(): ResultWrapper<UserProfile?> = safeApiCall(dispatcher) {
        val response = userProfileService.getUserProfile()
        if (response != null) {
            if (!response.isSuccessful) {
                throw RuntimeException("can't get/put profile")
            } else {
                response.body()?.data?.also {
                    storage.storeUserProfile(it)
                }
            }
        } else {
            null
        }
    }

    suspend fun updateNotificationSettings(isEnabled: Boolean): ResultWrapper<UserProfile?> = safeApiCall(dispatcher) {
        val profile = storage.getUserProfile()
        profile.setPushNotificationsEnabled(isEnabled)
        // The setting is stored locally before the PUT, so it stays changed even if the request
        // fails; the response's success is not checked and its data is returned but not stored.
        storage.storeUserProfile(profile)

        val response = userProfileService.putUserProfile(RequestParcel(profile))
        if (response != null) {
            response.body()?.data
        } else {
            null
        }
    }

    suspend fun sendUserProfile(): ResultWrapper<UserProfile?> = safeApiCall(dispatcher) {
        // Sends the stored profile unchanged; the returned data is not written back to storage.
        val profile = storage.getUserProfile()

        val response = userProfileService.putUserProfile(RequestParcel(profile))
        if (response != null) {
            response.body()?.data
        } else {
            null
        }
    }


    fun refresh() {
        userProfileItems.postValue(generateItems())
    }

    /**
     * Example: blockUnauthorizedUsers false, supportAuthentication true, state LOGGED_IN gives
     * CallToAction, the personalization rows, then an advanced section with the optional beacon
     * row, RateThisApp and Logout, but no subscription row.
     */
    private fun generateItems(): List<UserProfileItemModel> = mutableListOf<UserProfileItemModel>().apply {

        val userState = storage.getAuthState()
        val isLoggedIn = userState == AppAuthState.LOGGED_IN
        val isSubscribed = userState == AppAuthState.HAS_SUBSCRIPTION

        // When unauthorized users are blocked, the top row is the user's name, and it is skipped
        // if fullName is null; otherwise a call to action appears when authentication is supported
        // and the user has no subscription.
        if (authConfiguration.blockUnauthorizedUsers) {
            val fullName = storage.getUserProfile().fullName
            if (fullName != null)
                add(UserProfileItemModel.Username(fullName))
        } else if(authConfiguration.supportAuthentication && !isSubscribed )
            add(UserProfileItemModel.CallToAction())

        add(UserProfileItemModel.Header(R.string.core__user_profile__category_personalization_title, false))

        if (personalizationConfiguration.supportDistricts) {
            add(UserProfileItemModel.Personalization(PersonalizationActivity.Mode.DISTRICTS))
            add(UserProfileItemModel.Splitter())
        }

        if (personalizationConfiguration.supportInterests) {
            add(UserProfileItemModel.Personalization(PersonalizationActivity.Mode.INTERESTS))
            add(UserProfileItemModel.Splitter())
        }

        if (personalizationConfiguration.supportCommunity) {
            add(UserProfileItemModel.Personalization(PersonalizationActivity.Mode.ASSOCIATIONS))
            add(UserProfileItemModel.Splitter())
        }

        if (personalizationConfiguration.supportCalendar) {
            add(UserProfileItemModel.Personalization(PersonalizationActivity.Mode.ORGANIZERS))
            add(UserProfileItemModel.Splitter())
        }

        // The notifications row is always the last personalization row and has no splitter after
        // it.
        add(UserProfileItemModel.Personalization(PersonalizationActivity.Mode.NOTIFICATIONS))

        // Advanced rows are collected apart so that a splitter is added only between two rows and
        // the header only above a non-empty group.
        val advancedAndSubscrItems = mutableListOf<UserProfileItemModel>()

        if (beaconConfiguration.supportBeacon) {
            advancedAndSubscrItems.add(UserProfileItemModel.DataCollectionAndPrivacy())
        }

        // Because isSubscribed is required, this reduces to a subscribed user with either
        // blockUnauthorizedUsers or supportAuthentication set.
        if ((authConfiguration.blockUnauthorizedUsers || (authConfiguration.supportAuthentication && (isSubscribed || isLoggedIn))) && isSubscribed) {
            if(advancedAndSubscrItems.count() >0)
                advancedAndSubscrItems.add(UserProfileItemModel.Splitter())
            advancedAndSubscrItems.add(UserProfileItemModel.Action(R.string.core__user_profile__item_subscription_title, ActionType.PROFILE))
        }

        // Rate-this-app item is always present
        if(advancedAndSubscrItems.count() >0)
            // A splitter is added only when a beacon or subscription row is already there.
            advancedAndSubscrItems.add(UserProfileItemModel.Splitter())
        advancedAndSubscrItems.add(UserProfileItemModel.RateThisApp())

        // Logout appears when unauthorized users are blocked, or when authentication is supported
        // and the user is logged in or subscribed.
        if (authConfiguration.blockUnauthorizedUsers || (authConfiguration.supportAuthentication && (isSubscribed || isLoggedIn))) {
            if(advancedAndSubscrItems.count() >0)
                advancedAndSubscrItems.add(UserProfileItemModel.Splitter())
            advancedAndSubscrItems.add(UserProfileItemModel.Action(R.string.core__user_profile__item_logout_title, ActionType.LOGOUT))
        }

        // RateThisApp is always added above, so this check always passes and the advanced header
        // is always shown.
        if (advancedAndSubscrItems.isNotEmpty()) {
            add(UserProfileItemModel.Header(R.string.core__user_profile__category_advanced_title))
            addAll(advancedAndSubscrItems)
        }

        // The version row always ends the list.
        add(UserProfileItemModel.Version())
    }
}
