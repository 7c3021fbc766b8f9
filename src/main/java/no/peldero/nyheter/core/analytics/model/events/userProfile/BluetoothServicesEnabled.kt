/*
 * An analytics event of type BluetoothServicesEnabled with no parameters. Since it is not a data
 * class, equality is by identity, so two instances never compare equal.
 */
package no.peldero.nyheter.core.analytics.model.events.userProfile

import android.os.Bundle
import androidx.core.os.bundleOf
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent
import org.json.JSONObject

/**
 * Brukt når en bruker skrur på Bluetooth
 *
 * **/
class BluetoothServicesEnabled: AnalyticsEvent {
    override val eventType = AnalyticsConstants.EventType.BluetoothServicesEnabled

    override val asBundle: Bundle get() {
        // No keys are added, and asJson is derived from this empty Bundle.
        return bundleOf()
    }

    override val asJson: JSONObject get() {
        return AnalyticsUtils.toJson(asBundle)
    }
}
