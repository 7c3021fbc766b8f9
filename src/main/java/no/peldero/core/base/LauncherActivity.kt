package no.peldero.core.base

import android.os.Bundle
import android.content.Intent
import org.koin.android.ext.android.inject
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.nyheter.ui.MainActivity
import no.peldero.core.onboarding.LocalParamsStorage
import no.peldero.core.onboarding.WelcomeActivity
import no.peldero.core.push.helper.PushClickHelper

/**
 * Launcher activity that re-routes the user based on the locally saved onboarding status,
 * forwarding any push payload from the launching intent to the target activity.
 */
class LauncherActivity : EdgeToEdgeActivity() {

    private val localParams by inject<LocalParamsStorage>()
    private val appConfiguration by inject<AppConfiguration>()
    private val pushClickHelper by inject<PushClickHelper>()

    /** Onboarding is shown only when enabled in the configuration and not yet completed */
    private val targetActivity: Class<*>
        get() = if (appConfiguration.onboardingConfiguration.showOnboarding && !localParams.isOnboardingCompleted()) {
            WelcomeActivity::class.java
        } else {
            MainActivity::class.java
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Zero transitions here and in finish keep this routing-only screen from animating in or
        // out.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        val pushPayload = pushClickHelper.transformToPushItem(intent.extras)
        Intent(this, targetActivity).apply {
            // If the target already exists in this task, the activities above it are cleared.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("push_payload_extra", pushPayload)
            startActivity(this)
        }
        // Finishing right after starting the target keeps the launcher out of the back stack.
        finish()
    }

    override fun finish() {
        overridePendingTransition(0, 0)
        super.finish()
    }
}
