/*
 * Provides one SuggestionsHelper singleton, built from the Android context plus two dependencies
 * resolved by type.
 */
package no.peldero.core.injection

import no.peldero.core.nyheter.helpers.suggestions.SuggestionsHelper
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val suggestionsModule = module {
        single {
            SuggestionsHelper(
                androidContext(), get(), get()
            )
        }
    }
