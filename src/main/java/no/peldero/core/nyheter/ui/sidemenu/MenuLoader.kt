/*
 * Fetches the app's side menus from the network and keeps a JSON copy of the main and top menus in
 * the app cache directory. When the request fails, it falls back to that copy. mainMenuLoad drives
 * the loading, and buildMenu then picks the default item and hands everything to a
 * SideMenuBuilder.
 */
package no.peldero.core.nyheter.ui.sidemenu

import android.content.Context
import android.util.Log

import com.google.gson.Gson

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter

import no.peldero.core.nyheter.network.NetworkApi
import no.peldero.core.nyheter.network.responses.MenuData
import no.peldero.core.nyheter.network.responses.MenuResponse
import no.peldero.core.nyheter.pojo.SideMenu
import no.peldero.core.nyheter.pojo.SideMenuItem

import rx.Observable

class MenuLoader(context: Context, private val gson: Gson, private val mNetworkApi: NetworkApi) {
    private val cacheDir: String = context.cacheDir.absolutePath

    companion object {
        private const val TAG = "MenuLoader"
    }

    fun buildMenu(
            menu: SideMenu,
            menuBuilder: SideMenuBuilder,
            drawerMenuItemClickListener: MenuItemClickListener,
            openByDefault: SideMenuItem?) {

        menuBuilder.build(getDefaultMenuItem(menu), menu, drawerMenuItemClickListener, openByDefault)
    }

    fun getDefaultMenuItem(menu: SideMenu): SideMenuItem? {
        // The first item is the fallback, or null when the menu is empty, and the first item
        // flagged isDefault overrides it. For example, items [A, B(default), C(default)] give B.
        var defaultItem = try{menu.items[0]}catch (e: Throwable){null}
        for (item in menu.items) {
            if (item.isDefault) {
                defaultItem = item
                break
            }
        }
        return defaultItem
    }

    private fun writeMenuToCache(appMenus: MenuResponse) {
        try {
            // An IOException stops the write here, so if MainMenu fails TopMenu is not written;
            // the error is only printed.
            writeMenuFile("MainMenu", appMenus.data.mainMenu)
            writeMenuFile("TopMenu", appMenus.data.topMenu)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    private fun writeMenuFile(menuFile: String, menu: Array<SideMenuItem>) {
        // Each menu is written as UTF-8 to <cacheDir>/<name>.json, replacing any earlier copy.
        val fileOutputStream = FileOutputStream(File("$cacheDir/$menuFile.json"))
        val fileWriter = OutputStreamWriter(fileOutputStream, "UTF-8")
        // Closing flushes the writer's buffered text into the file; use closes it on failure too.
        fileWriter.use { gson.toJson(menu, Array<SideMenuItem>::class.java, it) }
    }

    private fun loadMenuFromCache(): MenuResponse? {
        try {
            // Both files must be read for a result, which is tagged with source "cache"; an
            // IOException gives null instead.
            return MenuResponse(MenuData(
                    mainMenu = loadFileMenuFromCache("MainMenu"),
                    topMenu = loadFileMenuFromCache("TopMenu")),
                    source = "cache")
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    @Throws(IOException::class)
    @Suppress("UNCHECKED_CAST")
    private fun loadFileMenuFromCache(menuFile: String): Array<SideMenuItem> {
        return FileInputStream(File("$cacheDir/$menuFile.json")).use { inputStream ->
            gson.fromJson(InputStreamReader(inputStream, "UTF-8"), Array<SideMenuItem>::class.java) }
    }

    fun mainMenuLoad(): Observable<MenuResponse?> = mNetworkApi.getAppMenus()
            .map { it?.body() }
            .doOnNext {
                if (it != null) {
                    Log.v(TAG, "save to cache")
                    writeMenuToCache(it)
                }
            }
            .onErrorReturn { loadMenuFromCache() }
}
