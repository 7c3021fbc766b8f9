/*
 * Creates a new FeatureConfiguration, applies the lambda to it as receiver, and returns it.
 */
@file:JvmName("FeatureConfigurationKt")

package no.peldero.core.configuration

fun feature(lambda: FeatureConfiguration.() -> Unit): FeatureConfiguration {
    val configuration = FeatureConfiguration()
    lambda.invoke(configuration)
    return configuration
}
