/*
 * Exposes a single lazily created bus whose events can only be null.
 */
package no.peldero.core.nyheter.bus

@Deprecated("get rid of EventBus")
class UserPreferenceEventBus private constructor() : RxEventBus<Void?>() {
    companion object {
        val instance: RxEventBus<Void?> by lazy { UserPreferenceEventBus() }
    }
}
