/*
 * Holds the main and top side menus as arrays, both empty by default.
 */
package no.peldero.core.nyheter.network.responses

import no.peldero.core.nyheter.pojo.SideMenuItem

data class MenuData(val mainMenu: Array<SideMenuItem> = emptyArray(), val topMenu: Array<SideMenuItem> = emptyArray()) {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so a subclass instance never equals a MenuData.
        if (javaClass != other?.javaClass) return false

        other as MenuData

        if (!mainMenu.contentEquals(other.mainMenu)) return false
        if (!topMenu.contentEquals(other.topMenu)) return false

        return true
    }

    /**
     * Combines both content hashes so that equal menus hash alike; for example, hashes 2 and 5
     * give 31 * 2 + 5 = 67.
     */
    override fun hashCode(): Int {
        var result = mainMenu.contentHashCode()
        result = 31 * result + topMenu.contentHashCode()
        return result
    }
}
