/*
 * Declares a single-method callback that receives an Int position.
 */
package no.peldero.core.localOffers

interface OnSnapPositionChangeListener {
    fun onSnapPositionChange(position: Int)
}
