/*
 * Checks which token feed requests carry. With the CUSTOM_NEWSPAPER_TOKEN preference present, the
 * test server answers 200, and once it is removed the server answers 401. A server started with
 * the NEWSPAPER_TOKEN environment value then accepts the token the app falls back to.
 */
package no.peldero.core.nyheter.network

import android.content.Context
import backend.BackendServer
import kotlinx.coroutines.runBlocking
import no.peldero.core.feed.FeedService
import no.peldero.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext

class NewspaperTokenTest : AppTest() {

    @Test
    fun requestsCarryTheEnvTokenElseTheOneFromTheNativeLibrary() {
        val feeds = GlobalContext.get().get<FeedService>()
        val page = "api/v2/feeds/forsiden"
        assertEquals(200, runBlocking { feeds.getNewsFeed(server.baseUrl + page) }.code())

        // commit() writes synchronously, so the very next request already runs without the custom
        // token.
        app.getSharedPreferences("Env", Context.MODE_PRIVATE).edit().remove("CUSTOM_NEWSPAPER_TOKEN").commit()
        assertEquals(401, runBlocking { feeds.getNewsFeed(server.baseUrl + page) }.code())
        val keysServer = BackendServer.start(System.getenv("NEWSPAPER_TOKEN"))
        try {
            assertEquals(200, runBlocking { feeds.getNewsFeed(keysServer.baseUrl + page) }.code())
        } finally {
            // The extra server is stopped even if the assertion fails.
            keysServer.stop()
        }
    }
}
