package no.peldero.testing

import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.configuration.PersonalizationConfiguration
import no.peldero.core.configuration.onboarding
import no.peldero.core.configuration.personalization
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment

/**
 * A configuration as another app of the product writes one (the shipped one is
 * `nyheter/AppConfigurationProvider`): onboarding on, the given wizard pages; tests override more
 * sections to turn on features the shipped configuration leaves off.
 */
open class TestConfiguration(pages: PersonalizationConfiguration.() -> Unit) : AppConfiguration() {
    override val personalizationConfiguration: PersonalizationConfiguration? =
        personalization(RuntimeEnvironment.getApplication(), pages)
    override val onboardingConfiguration = onboarding { showOnboarding = true }
    override val applicationID = "no.tumedia.newsapp"
    override val buildVariant = "test"
    override val clientFlavor = "test"
}

/** Puts [configuration] in place of the app's own, as that app's configuration module would. */
fun useConfiguration(configuration: AppConfiguration) {
    loadKoinModules(module(override = true) { single<AppConfiguration> { configuration } })
}

private class ExitTrapped(val status: Int) : SecurityException()

/**
 * Runs [block] and returns the status it ended the process with (null if it did not): the host's
 * part of an app restart, which would otherwise end the test run too. Java 17 still lets a test
 * set a SecurityManager.
 */
@Suppress("DEPRECATION", "removal")
fun exitStatusOf(block: () -> Unit): Int? {
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: java.security.Permission) = Unit
        override fun checkPermission(perm: java.security.Permission, context: Any?) = Unit
        override fun checkExit(status: Int) = throw ExitTrapped(status)
    })
    return try {
        block()
        null
    } catch (e: ExitTrapped) {
        e.status
    } finally {
        System.setSecurityManager(null)
    }
}
