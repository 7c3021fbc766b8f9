/*
 * Registers one shared DealsItemsProvider whose two constructor arguments Koin resolves by type.
 */
package no.peldero.core.injection

import no.peldero.core.localOffers.DealsItemsProvider
import org.koin.dsl.module

val dealsModule = module {
    single { DealsItemsProvider( get(), get() )}
}
