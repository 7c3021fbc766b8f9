/*
 * The constructor attaches the observer to the owner's lifecycle; ON_START registers a receiver
 * for connectivity broadcasts and checks the state at once, ON_STOP unregisters it, and ON_DESTROY
 * detaches the observer. Both the start check and every broadcast go through update(), which
 * compares against the last known value held in isConnected.
 */
package no.peldero.core.nyheter.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * While [lifecycleOwner] is started, reports each change of connectivity to [onStateChanged]
 * (true when connected), starting with the state at start. Lifecycle events arrive through
 * ConnectivityStateObserver_LifecycleAdapter.
 */
@Suppress("DEPRECATION")
class ConnectivityStateObserver(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val onStateChanged: (Boolean) -> Unit
) : LifecycleObserver {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Null until the first start.
     */
    var isConnected: Boolean? = null
        private set

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            update()
        }
    }

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        update()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        context.unregisterReceiver(receiver)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    private fun update() {
        // No active network counts as disconnected.
        val connected = connectivityManager.activeNetworkInfo?.isConnected == true
        // isConnected is null before the first start and equals no Boolean, so the first update
        // always reports; after that, including on a restart, only a real change reaches the
        // callback.
        if (connected != isConnected) {
            isConnected = connected
            onStateChanged(connected)
        }
    }
}
