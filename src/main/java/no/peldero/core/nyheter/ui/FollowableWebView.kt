/*
 * Lets a web screen show or hide its follow button on request.
 */
package no.peldero.core.nyheter.ui

interface FollowableWebView {

    fun showFollowButton(show: Boolean)

}
