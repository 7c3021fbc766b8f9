package no.peldero.core.nyheter.core.analytics

import android.os.Bundle

import org.json.JSONObject

object AnalyticsUtils {

    /**
     * Copies every entry of the bundle into a new JSONObject under the same key. A null value
     * leaves its key out.
     */
    @Suppress("DEPRECATION")
    fun toJson(bundle: Bundle): JSONObject = JSONObject().also { json ->
        bundle.keySet().forEach { key -> json.put(key, bundle.get(key)) }
    }
}
