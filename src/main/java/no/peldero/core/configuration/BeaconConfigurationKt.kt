/*
 * Creates a new BeaconConfiguration, applies the lambda to it as receiver, and returns it.
 */
@file:JvmName("BeaconConfigurationKt")

package no.peldero.core.configuration

fun beacon(lambda: BeaconConfiguration.() -> Unit): BeaconConfiguration {
    val configuration = BeaconConfiguration()
    lambda.invoke(configuration)
    return configuration
}
