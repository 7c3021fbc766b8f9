package no.peldero.core.onboarding

import no.peldero.core.base.LauncherActivity
import no.peldero.core.nyheter.ui.MainActivity
import no.peldero.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class OnboardingTest : AppTest() {

    @Test
    fun newUserStartsInOnboarding() {
        val launcher = launch(LauncherActivity::class.java).get()
        val welcome = startedActivity(launcher)
        assertEquals(WelcomeActivity::class.java, welcome.javaClass)
    }
}
