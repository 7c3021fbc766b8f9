package no.peldero.nyheter.core.analytics.model.base

import org.json.JSONObject

/**
 * A property of the user, sent to the trackers apart from events.
 */
interface AnalyticsProperty {
    /**
     * The property as a [JSONObject] of its name to its value.
     */
    val asJson: JSONObject

    /**
     * The property as its name and value.
     */
    val asPair: Pair<String, String?>
}
