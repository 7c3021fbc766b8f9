/*
 * Singleton observer that passes each lifecycle event of any owner it is attached to on to
 * AppTracker, one method per event. Because it is an object and the tracker is fetched once, when
 * the object is first used, every observed activity reports into the same tracker, which therefore
 * sees their events interleaved.
 */
package no.peldero.core.nyheter.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import no.peldero.core.nyheter.core.AppTracker

object TrackingLifecycleObserver  : LifecycleObserver {

    private val mAppTracker = AppTracker.getInstance()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        mAppTracker.onActivityCreate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        mAppTracker.onActivityStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mAppTracker.onActivityResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mAppTracker.onActivityPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        mAppTracker.onActivityStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mAppTracker.onActivityDestroy()
    }

}
