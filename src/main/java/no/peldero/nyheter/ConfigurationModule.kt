/*
 * Koin module that binds AppConfiguration to one shared AppConfigurationProvider built from the
 * Android context.
 */
package no.peldero.nyheter

import no.peldero.core.configuration.AppConfiguration
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val configurationModule = module {
    single<AppConfiguration> {
        AppConfigurationProvider(androidContext())
    }
}
