/*
 * Wraps one user property and its string value; both views key the value by the property's value
 * string.
 */
package no.peldero.nyheter.core.analytics.model.base

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants

import org.json.JSONObject

data class UserProperty(val property: AnalyticsConstants.UserProperty, val value: String) : AnalyticsProperty {
    /**
     * A new one-entry object on each read.
     */
    override val asJson: JSONObject
        get() = JSONObject().put(property.value, value)

    override val asPair: Pair<String, String?>
        get() = property.value to value
}
