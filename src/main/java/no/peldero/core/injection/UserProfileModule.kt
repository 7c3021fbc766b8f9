/*
 * Registers user-profile components with Koin: the helper, storage and repository as singletons,
 * plus several view models. Koin fills each get() by type when something is requested. Storage
 * needs the Android context, so androidContext must be set when Koin starts.
 */
package no.peldero.core.injection

import no.peldero.core.nyheter.helpers.ProfileHelper
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity
import no.peldero.core.nyheter.ui.personalization.PersonalizationViewModel
import no.peldero.core.nyheter.ui.referrals.InviteFriendsViewModel
import no.peldero.core.onboarding.secondary.SecondaryViewModel
import no.peldero.core.userprofile.UserProfileRepository
import no.peldero.core.userprofile.UserProfileStorage
import no.peldero.core.userprofile.UserProfileViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val userProfileModule = module {

    single { ProfileHelper(get()) }

    viewModel { UserProfileViewModel(get(), get()) }

    single { UserProfileStorage(androidContext()) }

    single { UserProfileRepository(get(), get(), get()) }

    // Mode and initiator are not injected; callers pass them as parameters in this order, after
    // the three injected dependencies.
    viewModel { (mode: PersonalizationActivity.Mode,
                    initiator: PersonalizationActivity.Initiator) ->
                    PersonalizationViewModel(get(), get(), get(),
                        mode,
                        initiator
                        )
                }

    viewModel { SecondaryViewModel(get()) }

    viewModel { InviteFriendsViewModel(get()) }
}
