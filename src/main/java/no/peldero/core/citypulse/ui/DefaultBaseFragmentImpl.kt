/*
 * Base fragment that inflates the layout resource given to its constructor without attaching it to
 * the container. It gets back-stack handling from DefaultBackStackDelegate, and its updateModel
 * does nothing, so subclasses can override it.
 */
package no.peldero.core.citypulse.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import no.peldero.core.nyheter.skeletonlib.core.BackStackInterface
import no.peldero.core.nyheter.skeletonlib.core.DefaultBackStackDelegate
import no.peldero.core.nyheter.skeletonlib.ui.fragments.BaseFragment

open class DefaultBaseFragmentImpl(
    val layout: Int
) : BaseFragment(), BackStackInterface by DefaultBackStackDelegate() {

    override fun inflateLayout(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(layout, container, false)

    override fun updateModel(updated: Boolean) { }
}
