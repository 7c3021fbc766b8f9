/*
 * Feature switches; hasCustomAssistant stays false unless the builder's lambda sets it.
 */
package no.peldero.core.configuration

class FeatureConfiguration {
    var hasCustomAssistant: Boolean = false
}
