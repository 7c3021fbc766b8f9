package no.peldero.core.nyheter.ui.auth.microsoft

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.nyheter.auth.AuthHelper
import no.peldero.core.nyheter.auth.AuthView
import no.peldero.core.nyheter.ui.MainActivity
import org.koin.android.ext.android.inject

/**
 * Stands in front of MainActivity while signed-out users are blocked: it starts the configured
 * sign-in and, once that succeeds, opens MainActivity with the extras MainActivity handed over
 * under "extras". A failed or cancelled sign-in closes it.
 */
class SplashActivity : AppCompatActivity(), AuthView {

    private val appConfiguration: AppConfiguration by inject()
    private val authHandler: AuthHelper? by lazy { appConfiguration.authConfiguration.authHandler }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        authHandler?.init(this)
        if (savedInstanceState == null) authHandler?.login(SCREEN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        authHandler?.handleResult(data, requestCode, resultCode)
    }

    override fun onLogin() {
        startActivity(Intent(this, MainActivity::class.java).apply {
            this@SplashActivity.intent.getBundleExtra(EXTRAS)?.let { putExtras(it) }
        })
        finish()
    }

    override fun onError(errorMessage: String) {
        finish()
    }

    override fun onLogout() {
    }

    override fun onSubscriptionChecked() {
    }

    override fun onDestroy() {
        super.onDestroy()
        authHandler?.onAuthViewDestroyed(this)
    }

    companion object {
        const val EXTRAS = "extras"
        private const val SCREEN = "Splash"
    }
}
