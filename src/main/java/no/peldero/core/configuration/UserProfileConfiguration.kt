/*
 * Holds the referral flag, which is off unless the userProfile block sets it.
 */
package no.peldero.core.configuration

class UserProfileConfiguration {

    var supportReferrals = false

}

fun userProfile(lambda: UserProfileConfiguration.() -> Unit) = UserProfileConfiguration().apply(lambda)
