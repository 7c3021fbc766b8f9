/*
 * Names the two user profile actions, logging out and opening the profile.
 */
package no.peldero.core.userprofile

enum class ActionType {
    LOGOUT, PROFILE
}
