/*
 * Implements every AuthHelper operation with an empty body, so no activity is bound, no login
 * screen opens and no AuthView callback ever fires.
 */
package no.peldero.core.nyheter.auth

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

class NoOpAuth : AuthHelper {
    override fun setAuthView(activity: AppCompatActivity) {
    }

    override fun onAuthViewDestroyed(activity: AppCompatActivity) {
    }

    override fun registerReceiver(context: Context) {
    }

    override fun unregisterReceiver(context: Context) {
    }

    override fun init(activity: AppCompatActivity) {
    }

    override fun login(eventLabel: String) {
    }

    override fun logout() {
    }

    override fun checkSubscription() {
    }

    /**
     * Results for any request code are ignored, so callers get neither onLogin nor onError.
     */
    override fun handleResult(intent: Intent?, requestCode: Int, resultCode: Int) {
    }
}
