/*
 * Authentication states, each paired with a string value that can be parsed back into the state.
 */
package no.peldero.core.nyheter.helpers

enum class AppAuthState(val value : String) {
    NONE("NONE"),
    LOGGED_OUT("LOGGED_OUT"),
    LOGGED_IN("LOGGED_IN"),
    HAS_SUBSCRIPTION("HAS_SUBSCRIPTION");

    companion object {
        /**
         * Matching is exact and case-sensitive, so null or unknown input, such as "logged_in",
         * falls back to NONE.
         */
        fun fromValue(value: String?) = values().find { value == it.value } ?: NONE
    }
}
