/*
 * Base activity that always shows the custom toolbar, attaches the shared tracking observer to its
 * lifecycle, and clears the title after the parent's setup has run.
 */
package no.peldero.core.nyheter.ui

import android.os.Bundle
import android.view.View
import no.peldero.core.nyheter.skeletonlib.ui.BaseActivity

abstract class AppBaseActivity : BaseActivity() {

    //Always shows the custom toolbar, whatever [show] is
    override fun showCustomToolbar(show: Boolean) {
        mRlCustomToolbar?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(TrackingLifecycleObserver)
        setTitle(null)
    }

}
