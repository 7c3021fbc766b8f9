/*
 * Keeps the login flag in SecurePreferences under a single key; reading it yields false until
 * setAuthorized has stored a value.
 */
package no.peldero.core.nyheter.auth.microsoft

import no.peldero.external.secureStorage.SecurePreferences

object AuthRepository {

    private const val IS_AUTHORIZED = "isAuthorized"

    @JvmStatic
    val isAuthorized: Boolean
        get() = SecurePreferences.getBooleanValue(IS_AUTHORIZED, false)

    fun setAuthorized(isAuthorized: Boolean){
        SecurePreferences.setValue(IS_AUTHORIZED, isAuthorized)
    }

}
