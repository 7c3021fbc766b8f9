/*
 * Contract for turning a SideMenu into a visible menu from its default item, click listener and an
 * optional item to open first.
 */
package no.peldero.core.nyheter.ui.sidemenu

import no.peldero.core.nyheter.pojo.SideMenu
import no.peldero.core.nyheter.pojo.SideMenuItem

interface SideMenuBuilder {
    fun getMenu(): SideMenu?

    fun build(defaultItem: SideMenuItem?, menu: SideMenu, menuItemClickListener: MenuItemClickListener,
              openByDefault: SideMenuItem?)
}
