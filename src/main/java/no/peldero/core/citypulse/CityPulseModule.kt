package no.peldero.core.citypulse

import no.peldero.core.citypulse.api.CityPulseProvider
import no.peldero.core.citypulse.ui.CityPulseFeedViewModel
import no.peldero.core.citypulse.ui.items.CityPulseFeedFacade

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val cityPulseModule = module {
    // Shares the app's Gson and OkHttpClient (and so its headers and cache).
    single { CityPulseProvider(get(), get()) }
    factory { CityPulseFeedFacade(androidContext(), get()) }
    viewModel { CityPulseFeedViewModel(get(), get()) }
}
