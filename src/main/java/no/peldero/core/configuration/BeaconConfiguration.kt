/*
 * Beacon settings whose supportBeacon flag is kept in step with beaconService.
 */
package no.peldero.core.configuration

import no.peldero.core.nyheter.feature.beaconservice.BeaconService

class BeaconConfiguration {

    var supportBeacon: Boolean = false
        private set

    var beaconService: BeaconService? = null
        set(value) {
            field = value

            // This setter is the only way to change supportBeacon, since its own setter is
            // private; assigning null turns support off again.
            supportBeacon = value != null
        }
}
