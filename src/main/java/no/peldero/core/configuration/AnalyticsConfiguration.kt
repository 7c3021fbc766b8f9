/*
 * Empty settings holder that the analytics builder creates; it has no fields yet.
 */
package no.peldero.core.configuration

class AnalyticsConfiguration {

}
