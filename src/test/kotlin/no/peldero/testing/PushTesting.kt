package no.peldero.testing

import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric

/**
 * The system's part that Robolectric leaves out: at process start it creates the manifest's content
 * providers, androidx.startup's InitializationProvider among them, which initialises WorkManager.
 * AppInitializer keeps the previous test's application and initializers, so it is cleared first.
 */
fun startManifestProviders() {
    AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    Robolectric.setupContentProvider(InitializationProvider::class.java)
}
