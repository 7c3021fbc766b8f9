/*
 * A singleton BeaconService that does nothing: it is never started, has no dashboard URL and has
 * an empty permission list, so hasAllPermissions returns true.
 */
package no.peldero.core.nyheter.feature.beaconservice

object NoOpBeaconService : BeaconService {

    override val isStarted: Boolean = false
    override val dashboardUrl = null

    override val permissionsRequestId: Int = -1
    override val permissions = arrayOf<String>()

    override fun start() = Unit
    override fun stop() = Unit

    override fun setMessagingId(messagingId: String?) = Unit
}
