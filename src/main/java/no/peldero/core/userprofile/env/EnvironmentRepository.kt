/*
 * Stores the backend endpoint URL and an optional custom newspaper token in the private "Env"
 * shared preferences. It also maps preset environment names to URLs, so the stored URL can be
 * reported by name.
 */
package no.peldero.core.userprofile.env

import android.content.Context
import android.content.SharedPreferences

class EnvironmentRepository(context: Context) {
    private val pref: SharedPreferences = context.getSharedPreferences("Env", Context.MODE_PRIVATE)

    val CUSTOM_NEWSPAPER_TOKEN_KEY = "CUSTOM_NEWSPAPER_TOKEN"
    val ENDPOINT_KEY = "ENDPOINT_URL"
    val ENV_PROD = "https://service.example/"
    val ENV_STAGE = "https://service-staging.example/"
    val ENV_DEV = "https://service-dev.example/"
    val ENV_COURSES = "https://service-courses.example/"
    val ENV_KUB = "https://service-kube.example/"

    /**
     * This map is built once at construction, so the "Custom" entry holds the URL stored at that
     * moment and does not follow later setter calls.
     */
    val endpoints = mapOf(
        "Prod" to ENV_PROD,
        "Staging" to ENV_STAGE,
        "Dev" to ENV_DEV,
        "Courses" to ENV_COURSES,
        "Kub" to ENV_KUB,
        "Custom" to endpointUrl
    )

    var endpointUrl: String
        get() = pref.getString(ENDPOINT_KEY, ENV_PROD) ?: ENV_PROD
        set(value) {
            pref.edit().putString(ENDPOINT_KEY, value).commit()
        }

    var customNewspaperToken: String?
        get() = pref.getString(CUSTOM_NEWSPAPER_TOKEN_KEY, null)
        set(value) {
            pref.edit().putString(CUSTOM_NEWSPAPER_TOKEN_KEY, value).commit()
        }
    /**
     * mapOf keeps insertion order. If the stored URL is the prod URL, both "Prod" and "Custom"
     * match and "Prod" wins. A URL matching no entry falls back to "Custom".
     */
    val key: String
        get() = endpoints.filterValues { it == endpointUrl }.keys.firstOrNull() ?: "Custom"
}
