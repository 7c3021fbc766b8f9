/*
 * Auth settings, filled in by the auth builder.
 */
package no.peldero.core.configuration

import no.peldero.core.nyheter.auth.AuthHelper

class AuthConfiguration {

    /**
     * Worked out on each read, so it is true exactly while authHandler is non-null.
     */
    val supportAuthentication: Boolean
        get() = authHandler != null

    var authHandler: AuthHelper? = null
    var blockUnauthorizedUsers: Boolean = false
}
