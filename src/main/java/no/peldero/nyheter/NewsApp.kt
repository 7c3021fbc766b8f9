/*
 * Registers the configuration module with Koin before the base application's onCreate runs.
 */
package no.peldero.nyheter

import no.peldero.core.base.NyheterApp
import no.peldero.core.injection.InjectionUtils

class NewsApp : NyheterApp() {
    override fun onCreate() {
        InjectionUtils.injectKoin(this, configurationModule)
        super.onCreate()
    }
}
