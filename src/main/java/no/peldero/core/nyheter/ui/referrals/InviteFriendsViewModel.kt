/*
 * Exposes the stored profile's referral link and counter, read fresh on each access; a missing
 * referral gives null and 0.
 */
package no.peldero.core.nyheter.ui.referrals

import androidx.lifecycle.ViewModel
import no.peldero.core.userprofile.UserProfileStorage

class InviteFriendsViewModel(val appState: UserProfileStorage) : ViewModel() {
    val invitationLink: String?
        get() = appState.userProfile.referral?.link

    val invitationsCount: Int
        get()  =
            appState.userProfile.referral?.counter ?: 0
}
