/*
 * Declares what an activity uses for sign-in: binding itself as the auth view, registering
 * receivers, login, logout, subscription checks and forwarding activity results.
 */
package no.peldero.core.nyheter.auth

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

interface AuthHelper {
    fun setAuthView(activity: AppCompatActivity)

    fun onAuthViewDestroyed(activity: AppCompatActivity)

    fun registerReceiver(context: Context)

    fun unregisterReceiver(context: Context)

    fun init(activity: AppCompatActivity)

    fun login(eventLabel: String)

    fun logout()

    fun checkSubscription()

    fun handleResult(intent: Intent?, requestCode: Int, resultCode: Int)

}
