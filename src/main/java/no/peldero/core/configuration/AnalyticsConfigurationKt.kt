/*
 * Creates a new AnalyticsConfiguration, runs the lambda with it as receiver so the lambda can set
 * it up in place, and returns it.
 */
@file:JvmName("AnalyticsConfigurationKt")

package no.peldero.core.configuration

fun analytics(lambda: AnalyticsConfiguration.() -> Unit): AnalyticsConfiguration {
    val configuration = AnalyticsConfiguration()
    lambda.invoke(configuration)
    return configuration
}
