package no.peldero.core.nyheter.skeletonlib.core

/**
 * Default [BackStackInterface] implementation:
 * has no back stack, always allows the back press
 * and ignores back stack changes.
 */

class DefaultBackStackDelegate : BackStackInterface {

    override fun hasBackStack(): Boolean = false

    override fun onTryBackPress(): Boolean = true

    /**
     * Nothing to react to, since hasBackStack() is always false.
     */
    override fun onBackStackChanged() {    }

}
