/*
 * Base for an app's settings. Subclasses must supply the application ID, build variant and client
 * flavor, and may override any section. Each section is built by its builder with an empty lambda,
 * so it keeps its defaults. It is built once, on first read, and that instance is returned after
 * that.
 */
package no.peldero.core.configuration

abstract class AppConfiguration {

    abstract val applicationID: String
    abstract val buildVariant: String
    abstract val clientFlavor: String

    open val secureConfiguration by lazy {
        secure {

        }
    }

    open val beaconConfiguration by lazy {
        beacon {

        }
    }

    open val analyticsConfiguration by lazy {
        analytics {

        }
    }

    open val onboardingConfiguration by lazy {
        onboarding {

        }
    }

    /**
     * Nullable, unlike the other sections, so it stays null unless a subclass overrides it.
     */
    open val personalizationConfiguration: PersonalizationConfiguration? by lazy {
        null
    }

    open val userProfileConfiguration by lazy {
        userProfile {

        }
    }

    open val featureConfiguration by lazy {
        feature {

        }
    }

    open val authConfiguration by lazy {
        auth {

        }
    }
}
