/*
 * Registers push and deep-link components as Koin singletons, binding each interface to its
 * implementation. Constructor dependencies come from get(), so every needed type must be defined
 * in a loaded module.
 */
package no.peldero.core.injection

import no.peldero.core.deepLink.DeepLinkNavigator
import no.peldero.core.deepLink.DeepLinkNavigatorImpl
import no.peldero.core.push.PushNavigator
import no.peldero.core.push.PushNavigatorImpl
import no.peldero.core.push.api.PushRepository
import no.peldero.core.push.api.PushRepositoryImpl
import no.peldero.core.push.api.PushService
import no.peldero.core.push.helper.PushClickHelper
import no.peldero.core.push.helper.PushClickHelperImpl
import no.peldero.core.push.helper.PushNotificationHelper
import no.peldero.core.push.helper.PushNotificationHelperImpl
import org.koin.dsl.module
import retrofit2.Retrofit

val pushModule = module {
        single<PushNavigator> { PushNavigatorImpl() }
        single<DeepLinkNavigator> { DeepLinkNavigatorImpl() }

        // Each get() takes its type from the matching constructor parameter, so the four arguments
        // are resolved separately by type.
        single<PushClickHelper> {
            PushClickHelperImpl(
                get(),
                get(),
                get(),
                get()
            )
        }

        single<PushNotificationHelper> {
            PushNotificationHelperImpl(
                get()
            )
        }

        single<PushRepository> {
            PushRepositoryImpl(
                get()
            )
        }
        // Built on first request from the Retrofit instance in the graph; resolution fails then if
        // no Retrofit is defined.
        single<PushService> {
            get<Retrofit>()
                .create(PushService::class.java)
        }

    }
