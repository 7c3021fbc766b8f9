/*
 * Drives the city pulse dashboard through Robolectric against the test backend. Each test opens
 * the screen through the intent the app itself builds, then waits for the Groupie adapter to fill.
 * It then checks the rows that row binds, the expand and collapse footer, the adapter change
 * notifications, and how the sea level chart places an out-of-range value. The texts helper
 * collects what the user would see, so assertions check visible content rather than view ids.
 */
package no.peldero.core.citypulse

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.xwray.groupie.GroupieAdapter
import no.peldero.core.R
import no.peldero.core.citypulse.dto.CityPulseItemType
import no.peldero.core.citypulse.ui.CityPulseDashboardActivity
import no.peldero.core.citypulse.ui.CityPulseFeedFragment
import no.peldero.core.citypulse.ui.CityPulseFeedViewModel
import no.peldero.core.citypulse.ui.CityPulseFeedViewState
import no.peldero.core.citypulse.ui.items.CityPulseCard
import no.peldero.core.citypulse.ui.items.CityPulseFooterItem
import no.peldero.core.citypulse.ui.items.CityPulseHeaderItem
import no.peldero.core.citypulse.ui.items.CityPulseSeaLevelSubitem
import no.peldero.core.citypulse.ui.items.CityPulseSubitemPlaceholder
import no.peldero.core.feed.items.CityPulseWidgetRowGroup
import no.peldero.core.nyheter.ui.feed.FeedActivity
import no.peldero.testing.AppTest
import no.peldero.testing.cards
import no.peldero.testing.feedIntent
import no.peldero.testing.feedList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CityPulseDashboardTest : AppTest() {

    /**
     * CityPulseDashboardActivity.open only records a started intent. The test takes that intent
     * back from the application's shadow and launches it, so the title and the optional type reach
     * the screen as the app sends them.
     */
    private fun openDashboard(type: String? = null): CityPulseDashboardActivity {
        CityPulseDashboardActivity.open(app, "Bypuls", type)
        return launch(CityPulseDashboardActivity::class.java, shadowOf(app as Application).nextStartedActivity).get()
    }

    private fun CityPulseDashboardActivity.list() = findViewById<RecyclerView>(R.id.recyclerView)
    private fun RecyclerView.groupie() = adapter as GroupieAdapter
    private fun RecyclerView.item(position: Int): Any = groupie().getItem(position)

    /** The texts a user sees in this view. */
    private fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> children.flatMap { it.texts().asSequence() }.toList()
        else -> emptyList()
    }

    @Test
    fun widgetNodeOpensDashboardWithOneFilledCardPerItemScrolledToItsType() {
        // The sea level node of the feed's city pulse widget, clicked as the user would.
        val feed = launch(FeedActivity::class.java, feedIntent("forsiden")).get()
        val cards = feedList(feed)
        // The last CityPulseWidgetRowGroup in the feed is bound, and the first child of its row
        // layout is clicked.
        row(cards, cards(cards).indexOfLast { it is CityPulseWidgetRowGroup }).findViewById<LinearLayout>(R.id.row).getChildAt(0).performClick()

        // The intent that the click started is launched, so the widget's type extra decides where
        // the dashboard scrolls.
        val dashboard = launch(CityPulseDashboardActivity::class.java, started(feed)).get()
        val list = dashboard.list()
        waitUntil { list.groupie().itemCount > 0 }
        assertEquals("Bypuls", dashboard.findViewById<TextView>(R.id.tvToolbarTitle).text)

        // The first visible row must be the header of the clicked node's card, so the screen
        // scrolled to that type.
        val first = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        assertEquals(CityPulseItemType.SeaLevel, (list.item(first) as CityPulseHeaderItem).item.type)

        // Every row binds; one header per backend item, in the backend's order, and each card
        // shows its sub items' data.
        val headers = mutableListOf<String>()
        val texts = mutableListOf<String>()
        // Binding every position through row also covers rows below the fold, so every card's
        // content is collected.
        for (position in 0 until list.groupie().itemCount) {
            val view = row(list, position)
            if (list.item(position) is CityPulseHeaderItem) {
                headers += view.findViewById<TextView>(R.id.title).text.toString()
            }
            texts += view.texts()
        }
        assertEquals(listOf("Viktige meldinger", "Badetemperatur", "Brøyting", "Vannstand", "Skiløyper", "Trafikkmeldinger"), headers)
        // Matches substrings, ignoring case, because a value can sit inside a longer label. On
        // failure the message lists all texts collected.
        listOf("Les mer", "Storvika badestrand", "17", "Elvebakken", "132", "I morgen", "Fjellstua – lysløypa", "Havneveien ved Storvika bru")
            .forEach { assertTrue("$it in $texts", texts.any { text -> text.contains(it, ignoreCase = true) }) }
    }

    @Test
    fun retryAfterAnErrorLoadsTheCards() {
        // The port is kept so that the restarted server answers at the address the app already
        // uses.
        val port = server.port
        server.stop()
        val dashboard = openDashboard()
        val errorView = dashboard.findViewById<View>(R.id.errorView)
        waitUntil { errorView.visibility == View.VISIBLE }

        // The field is replaced, so later steps and requests use the new server.
        server = BackendServer.start(TOKEN, port)
        dashboard.findViewById<View>(R.id.retryButton).performClick()
        waitUntil { dashboard.list().groupie().itemCount > 0 }
        assertEquals(View.GONE, errorView.visibility)
    }

    @Test
    fun seeMoreShowsTheHiddenTrafficMessagesAndSeeLessHidesThem() {
        val dashboard = openDashboard("traffic_messages")
        val list = dashboard.list()
        waitUntil { list.groupie().itemCount > 0 }
        // Example: 3 of the traffic card's 4 messages are shown, so the label offers 4 - 3 = 1
        // more.
        val collapsed = list.groupie().itemCount
        // The traffic card is last: header, 3 of its 4 messages, footer.
        val toggle = row(list, collapsed - 1).findViewById<TextView>(R.id.toggleExpandView)
        assertTrue(list.item(collapsed - 1) is CityPulseFooterItem)
        assertEquals("Vis 1 meldinger til", toggle.text)

        toggle.performClick()
        // Expanding adds exactly the one hidden message row, which pushes the footer down to
        // position collapsed.
        waitUntil { list.groupie().itemCount == collapsed + 1 }
        // Checks the view found before the click, so the footer's label is updated on that same
        // view.
        assertEquals("Vis færre", toggle.text)
        // The row the footer left now holds the fourth message.
        assertTrue(row(list, collapsed - 1).texts().contains("Fjellstuvegen"))

        row(list, collapsed).findViewById<TextView>(R.id.toggleExpandView).performClick()
        waitUntil { list.groupie().itemCount == collapsed }
        assertEquals("Vis 1 meldinger til", row(list, collapsed - 1).findViewById<TextView>(R.id.toggleExpandView).text)
    }

    @Test
    fun changesInsideACardAreAnnouncedAtTheRowsTheyTouch() {
        val dashboard = openDashboard()
        val list = dashboard.list()
        waitUntil { list.groupie().itemCount > 0 }
        val fragment = dashboard.supportFragmentManager.fragments.filterIsInstance<CityPulseFeedFragment>().single()
        // Takes the cards straight from the view model's Data state, so the test can change them
        // in place and watch the adapter.
        val cards = (ViewModelProvider(fragment).get(CityPulseFeedViewModel::class.java).state.value as CityPulseFeedViewState.Data)
            .items.map { it as CityPulseCard }
        val calls = mutableListOf<String>()
        list.groupie().registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { calls += "inserted $count at $start" }
            override fun onItemRangeRemoved(start: Int, count: Int) { calls += "removed $count at $start" }
            override fun onItemRangeChanged(start: Int, count: Int) { calls += "changed $count at $start" }
        })
        // Clears earlier calls, runs the change, and returns a copy, so the next call to announced
        // cannot change a list already returned.
        fun announced(change: () -> Unit): List<String> = calls.apply { clear(); change() }.toList()

        // The message card (rows 0-3) is always expanded: both messages go, each from row 1.
        val messages = cards[0]
        // Every child after the first is removed. Each removal is reported at row 1, because the
        // next message moves up into that row.
        assertEquals(listOf("removed 1 at 1", "removed 1 at 1"), announced { messages.removeAll(messages.children.drop(1)) })
        // The collapsed bathing card (now from row 2, 3 of its limit 5 shown) gets a row at its top.
        assertEquals(listOf("inserted 1 at 3"), announced {
            // The messages card now takes rows 0 and 1. The bathing card starts at row 2, so its
            // child index 1 is row 2 + 1 = 3.
            cards[1].add(1, CityPulseSubitemPlaceholder(R.string.city_pulse__traffic_messages__empty_state))
        })
        // The footer of the collapsed traffic card (3 of 4 messages shown, last in the list) changes,
        // as Groupie's Item.notifyChanged tells its group.
        val traffic = cards.last()
        // The footer is the adapter's last row, so its change is reported at itemCount - 1.
        assertEquals(listOf("changed 1 at ${list.groupie().itemCount - 1}"), announced { traffic.onItemChanged(traffic.footer, 0) })
    }

    @Test
    fun aSeaLevelBelowTheChartsRangeIsDrawnAtItsBottom() {
        // The harbour reads -120 cm, under the lowest value of its chart (-50 cm).
        serveChanged("city_pulse.json") { it.replace("\"value\": \"132\"", "\"value\": \"-120\"") }

        val list = openDashboard("sea_level").list()
        waitUntil { list.groupie().itemCount > 0 }
        // Finds the first sea level subitem row and its wave view.
        val wave = row(list, (0 until list.groupie().itemCount).first { list.item(it) is CityPulseSeaLevelSubitem }).findViewById<View>(R.id.vWave)
        // The expected top margin is the full chart height, which puts the wave at the chart's
        // bottom edge.
        assertEquals(app.resources.getDimensionPixelSize(R.dimen.sea_level_chart_height), (wave.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
    }
}
