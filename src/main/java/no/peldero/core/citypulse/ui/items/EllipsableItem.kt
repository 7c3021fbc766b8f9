/*
 * Declares one hook through which an item receives an EllipsizedGroup.
 */
package no.peldero.core.citypulse.ui.items

interface EllipsableItem {
    fun setEllipsableGroup(onToggleListener: EllipsizedGroup)
}
