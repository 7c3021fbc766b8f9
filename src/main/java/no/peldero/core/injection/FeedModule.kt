/*
 * Koin module for the feed: factories build a new navigator or parser per request, single
 * declarations share one tracker and one repository, and view models get their constructor
 * arguments resolved by type from the container.
 */
package no.peldero.core.injection

import android.content.Context

import no.peldero.core.FeedNavigator
import no.peldero.core.FeedNavigatorImpl
import no.peldero.core.feed.FeedRepository
import no.peldero.core.feed.FeedRepositoryImpl
import no.peldero.core.feed.FeedViewModel
import no.peldero.core.feed.pager.PagerViewModel
import no.peldero.core.localOffers.tracking.LocalOffersTracker
import no.peldero.core.nyheter.helpers.FeedParser

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val feedModule = module {

    // Callers must supply the Context as a parameter when resolving the navigator.
    factory<FeedNavigator> { (context: Context) ->
        FeedNavigatorImpl(context)
    }

    factory { FeedParser(get()) }

    single { LocalOffersTracker(get()) }

    viewModel { PagerViewModel() }

    single<FeedRepository> {
        FeedRepositoryImpl(
            get(),
            get()
        )
    }

    viewModel {
        FeedViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
}
