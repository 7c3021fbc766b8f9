/*
 * Callback that receives the tapped view and the side-menu item it shows.
 */
package no.peldero.core.nyheter.ui.sidemenu

import android.view.View

import no.peldero.core.nyheter.pojo.SideMenuItem

interface MenuItemClickListener {
    fun onClick(view: View, sideMenuItem: SideMenuItem)
}
