/*
 * Koin definitions for analytics and onboarding, lazily created on first request; each single is
 * shared, and androidContext() needs a context registered at Koin startup.
 */
package no.peldero.core.injection

import kotlinx.coroutines.Dispatchers
import no.peldero.core.nyheter.analytics.AnalyticsSettings
import no.peldero.core.onboarding.LocalParamsStorage
import no.peldero.core.onboarding.LocalParamsStorageImpl
import no.peldero.core.onboarding.wizard.WizardModel
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val baseModule = module {

    single { AnalyticsTrackerManager() }
    // Bound to the interface type, so requests for LocalParamsStorage receive this implementation.
    single<LocalParamsStorage> { LocalParamsStorageImpl(androidContext()) }
    viewModel { WizardModel(get(), get(), Dispatchers.Default) }
    single { AnalyticsSettings(androidContext()) }
}
