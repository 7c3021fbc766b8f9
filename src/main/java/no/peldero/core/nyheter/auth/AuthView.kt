/*
 * Callbacks an auth helper calls on its bound activity with auth outcomes.
 */
package no.peldero.core.nyheter.auth

interface AuthView {
    fun onLogin()

    fun onLogout()

    fun onSubscriptionChecked()

    fun onError(errorMessage: String)
}
