/*
 * Starts and stops the global Koin container: injectKoin registers the Android context and every
 * listed module, and removeKoin tears it down.
 */
package no.peldero.core.injection

import android.content.Context

import no.peldero.core.citypulse.cityPulseModule

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.logger.Level
import org.koin.core.module.Module

object InjectionUtils {

    fun injectKoin(context: Context, configurationModule: Module) {
        // Koin allows only one started container, so injectKoin must not run again before
        // removeKoin.
        startKoin {
            androidContext(context)
            // Level.NONE turns off Koin's own log output.
            androidLogger(Level.NONE)
            // use modules
            modules(
                configurationModule,
                baseModule,
                pushModule,
                networkModule,
                userProfileModule,
                cityPulseModule,
                dealsModule,
                suggestionsModule,
                feedModule
            )
        }
    }

    fun removeKoin() {
        stopKoin()
    }
}
