/*
 * Runs MainActivity against the test backend, whose sections build the side menu. Each entry opens
 * its own fragment or activity, and Back returns to the default feed section. The second test
 * starts with the server stopped to check the error view and its retry. With the server down
 * again, it then checks that a fresh launch still shows the menu it loaded before.
 */
package no.peldero.core.nyheter.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import backend.BackendServer
import no.peldero.core.R
import no.peldero.core.citypulse.ui.CityPulseFeedFragment
import no.peldero.core.feed.FeedFragment
import no.peldero.core.feed.pager.PagerFragment
import no.peldero.core.nyheter.ui.fragments.PagerWebFragment
import no.peldero.core.userprofile.UserProfileActivity
import no.peldero.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class MainActivityTest : AppTest() {

    private fun MainActivity.menu() = findViewById<ViewGroup>(R.id.llMenu)
    private fun MainActivity.section() = supportFragmentManager.findFragmentById(R.id.container)
    /**
     * Titles are read from each row's tvTitle in display order, so a title's index is also the
     * row's position for open().
     */
    private fun MainActivity.titles() = menu().let { m ->
        (0 until m.childCount).map { m.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
    }
    /**
     * indexOf returns -1 for an unknown title, getChildAt then returns null, and the click throws.
     */
    private fun MainActivity.open(title: String) = menu().getChildAt(titles().indexOf(title)).performClick()

    @Test
    fun menuFromBackendOpensEachSectionAndBackReturnsToDefault() {
        val activity = launch(MainActivity::class.java).get()
        waitUntil { activity.menu().childCount > 0 }
        assertEquals(listOf("Forsiden", "Lokalt", "Bypuls", "Om appen"), activity.titles())
        waitUntil { activity.section() is FeedFragment }
        val logo = activity.findViewById<View>(R.id.ivTextLogo)
        val title = activity.findViewById<TextView>(R.id.tvToolbarTitle)
        waitUntil { logo.visibility == View.VISIBLE }

        activity.open("Lokalt")
        val pager = activity.section() as PagerFragment
        val pages = pager.requireView().findViewById<ViewPager2>(R.id.pager)
        assertEquals(4, pages.adapter!!.itemCount)
        // Passing false makes the switch immediate; item 3 is the fourth page, a web page.
        pages.setCurrentItem(3, false)
        // ViewPager2's FragmentStateAdapter tags each fragment f plus its item id, which by
        // default is the position, so f3 is the fourth page.
        waitUntil { pager.childFragmentManager.findFragmentByTag("f3") != null }
        val webPage = pager.childFragmentManager.findFragmentByTag("f3") as PagerWebFragment
        assertEquals(server.baseUrl + "pages/om-appen", shadowOf(webPage.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        activity.open("Bypuls")
        assertTrue(activity.section() is CityPulseFeedFragment)
        // Leaving the feed swaps the toolbar logo for the section title.
        waitUntil { title.visibility == View.VISIBLE && logo.visibility != View.VISIBLE }
        assertEquals("Bypuls", title.text.toString())

        activity.open("Om appen")
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(AppWebActivity::class.java.name, web.component!!.className)
        // Om appen opens as a separate activity, so the Bypuls fragment stays in the container.
        assertTrue(activity.section() is CityPulseFeedFragment)

        activity.onBackPressed()
        waitUntil { activity.section() is FeedFragment }
        // Back lands on the first menu entry, which is marked selected.
        assertTrue(activity.menu().getChildAt(0).isSelected)

        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_user_profile))
        assertEquals(UserProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun offlineShowsCachedMenuElseErrorViewWhoseRetryLoadsIt() {
        val port = server.port
        server.stop()
        val offline = launch(MainActivity::class.java).get()
        val error = offline.findViewById<View>(R.id.rlErrMessage)
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals(0, offline.menu().childCount)

        // The server restarts on the same port so the base URL the app already uses reaches it
        // again.
        server = BackendServer.start(TOKEN, port)
        error.findViewById<View>(R.id.ibRefresh).performClick()
        waitUntil { offline.menu().childCount == 4 }
        assertEquals(View.GONE, error.visibility)

        server.stop()
        // With the server down again, a second launch still shows four entries, from the menu
        // loaded after the retry, and no error view.
        val cached = launch(MainActivity::class.java).get()
        waitUntil { cached.menu().childCount == 4 }
        assertEquals(View.GONE, cached.findViewById<View>(R.id.rlErrMessage).visibility)
    }
}
