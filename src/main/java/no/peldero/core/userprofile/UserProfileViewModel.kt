package no.peldero.core.userprofile

import androidx.lifecycle.LiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import no.peldero.core.base.BaseViewModel
import no.peldero.core.nyheter.pojo.UserProfile

class UserProfileViewModel(
    private val repository: UserProfileRepository,
    private val storage: UserProfileStorage
) : BaseViewModel(Dispatchers.Default) {

    /**
     * The rows of the profile screen.
     */
    val userProfile: LiveData<List<UserProfileItemModel>> = repository.userProfileItems

    /**
     * Fetches the profile from the backend into storage, then rebuilds the rows.
     */
    fun initUserProfile() {
        launch {
            repository.initUserProfile()
            repository.refresh()
        }
    }

    fun refresh() = repository.refresh()

    fun storeInterests(ids: HashSet<Long>) = store(ids) { it.interestIds }

    fun storeDistricts(ids: HashSet<Long>) = store(ids) { it.districtIds }

    fun storeOrganizers(ids: HashSet<Long>) = store(ids) { it.calendarOrganizerIds }

    fun storeAssociations(ids: HashSet<Long>) = store(ids) { it.communityRemoteAssociationIds }

    /**
     * Replaces one choice in the stored profile, then sends the whole profile to the backend.
     */
    private fun store(ids: Set<Long>, idsOf: (UserProfile) -> MutableSet<Long>) {
        val profile = storage.userProfile
        idsOf(profile).apply {
            clear()
            addAll(ids)
        }
        storage.storeUserProfile(profile)
        launch { repository.sendUserProfile() }
    }
}
