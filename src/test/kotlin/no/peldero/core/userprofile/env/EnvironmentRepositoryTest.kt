package no.peldero.core.userprofile.env

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EnvironmentRepositoryTest {

    @Test
    fun storedEndpointAndTokenAreReadBackElseProduction() {
        val context = RuntimeEnvironment.getApplication()
        val repository = EnvironmentRepository(context)
        assertEquals(repository.ENV_PROD, repository.endpointUrl)
        assertNull(repository.customNewspaperToken)
        assertEquals("Prod", repository.key)

        repository.endpointUrl = repository.ENV_STAGE
        repository.customNewspaperToken = "token"

        val reopened = EnvironmentRepository(context)
        assertEquals(repository.ENV_STAGE, reopened.endpointUrl)
        assertEquals("token", reopened.customNewspaperToken)
        assertEquals("Staging", reopened.key)
    }
}
