package no.peldero.core.nyheter.network.responses

/**
 * Answer of the sensors endpoint; nothing in the app reads its content.
 */
class Sensors
