/*
 * Creates a new OnboardingConfiguration, applies the lambda to it as receiver so defaults can be
 * changed, and returns it.
 */
@file:JvmName("OnboardingConfigurationKt")

package no.peldero.core.configuration

fun onboarding(lambda: OnboardingConfiguration.() -> Unit): OnboardingConfiguration {
    val configuration = OnboardingConfiguration()
    lambda.invoke(configuration)
    return configuration
}
