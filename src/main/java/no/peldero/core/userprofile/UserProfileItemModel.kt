/*
 * Models each row kind of the profile screen as a subtype of one sealed class, so a when over a
 * row can cover all kinds without an else branch. Header, Personalization, Action and Username
 * hold data and compare by value. The other kinds hold nothing, and each instance equals only
 * itself.
 */
package no.peldero.core.userprofile

import androidx.annotation.StringRes
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity

/**
 * The rows of the profile screen, one subtype per row kind.
 */
sealed class UserProfileItemModel {
    data class Header(@StringRes val titleRes: Int, val hasSplitter: Boolean = true) : UserProfileItemModel()
    data class Personalization(val personalizationType: PersonalizationActivity.Mode) : UserProfileItemModel()
    class Splitter : UserProfileItemModel()
    data class Action(@StringRes val titleRes: Int, val action: ActionType) : UserProfileItemModel()
    data class Username(val username: String) : UserProfileItemModel()
    class CallToAction : UserProfileItemModel()
    class Version : UserProfileItemModel()
    class Analytics : UserProfileItemModel()
    class DataCollectionAndPrivacy : UserProfileItemModel()
    class RateThisApp : UserProfileItemModel()
    class CrashThisApp : UserProfileItemModel()
}
