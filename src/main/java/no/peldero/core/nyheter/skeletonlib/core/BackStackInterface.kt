/*
 * Lets a screen report, consume and react to its own back stack.
 */
package no.peldero.core.nyheter.skeletonlib.core

interface BackStackInterface {

    fun hasBackStack(): Boolean

    fun onTryBackPress(): Boolean

    fun onBackStackChanged()

}
