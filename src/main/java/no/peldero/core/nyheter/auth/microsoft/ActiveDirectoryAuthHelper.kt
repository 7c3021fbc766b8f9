/*
 * Runs sign-in by launching LoginActivity for a result from the bound activity, then turns that
 * result into AuthView callbacks. setAuthView must run first (init calls it), because login,
 * logout and handleResult all act on the stored activity; while it is null, login and logout do
 * nothing. Logout wipes WebView storage and cookies, marks AuthRepository unauthorized once cookie
 * removal completes, and restarts MainActivity in a fresh task.
 */
package no.peldero.core.nyheter.auth.microsoft

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebStorage

import androidx.appcompat.app.AppCompatActivity

import no.peldero.core.nyheter.auth.AuthHelper
import no.peldero.core.nyheter.auth.AuthView
import no.peldero.core.nyheter.ui.MainActivity
import no.peldero.core.nyheter.ui.auth.microsoft.LoginActivity

class ActiveDirectoryAuthHelper : AuthHelper {

    var activity: AppCompatActivity? = null
    var repo: AuthRepository? = null

    override fun setAuthView(activity: AppCompatActivity) {
        // Rejecting activities that are not an AuthView here is what allows handleResult to cast
        // the stored activity to AuthView.
        if (activity !is AuthView) {
            throw IllegalArgumentException("Activity should implement AuthView")
        }
        this.activity = activity
        this.repo = AuthRepository
    }

    override fun onAuthViewDestroyed(activity: AppCompatActivity) {
        // The reference is cleared only when the destroyed activity is the bound one, so a newer
        // activity that was bound before the old one was destroyed stays in place.
        if (this.activity == activity) {
            unregisterReceiver(activity)
            this.activity = null
        }
    }

    override fun registerReceiver(context: Context) {
    }

    override fun unregisterReceiver(context: Context) {
    }

    override fun init(activity: AppCompatActivity) {
        setAuthView(activity)
    }

    override fun checkSubscription() {
    }

    override fun login(eventLabel: String) {
        val currentActivity = activity
        val intent = if (currentActivity == null) null else Intent(currentActivity, LoginActivity::class.java)
        activity?.startActivityForResult(intent, ACTIVE_DIRECTORY_LOGIN_REQUEST_CODE)
    }

    override fun logout() {
        activity?.let {
            WebStorage.getInstance().deleteAllData()
            CookieManager.getInstance().removeAllCookies { b ->
                repo?.setAuthorized(false)
                Log.d("Cookies", "Cleaned up $b")
                val intent = Intent(it, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                it.startActivity(intent)
            }
        }

    }

    override fun handleResult(intent: Intent?, requestCode: Int, resultCode: Int) {
        // Other request codes are ignored, and any result code except RESULT_OK, including a
        // cancel, is reported as an error.
        if (requestCode == ACTIVE_DIRECTORY_LOGIN_REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> (activity as AuthView).onLogin()
                else -> (activity as AuthView).onError("Something went wrong")
            }
        }
    }

    companion object {
        const val ACTIVE_DIRECTORY_LOGIN_REQUEST_CODE = 1000
    }
}
