/*
 * Exercises the news feed screens against the test backend through Robolectric. Helpers launch a
 * FeedActivity for a named feed and bind rows through row and cards. They also read the extras of
 * the activities that taps start, and count the failed ad requests of a banner. Tests cover card
 * order and paging, the screen each card opens, recycled and cached rows, banners, the pager's
 * pages, error and retry rows, and the suggestion card that stays gone after dismissal.
 */
package no.peldero.core.feed

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.BackendServer
import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.BannerAdView
import com.appnexus.opensdk.ResultCode
import com.google.android.gms.ads.doubleclick.PublisherAdView
import no.peldero.core.R
import no.peldero.core.citypulse.ui.CityPulseDashboardActivity
import no.peldero.core.feed.items.AppNexusBannerCard
import no.peldero.core.feed.items.CalendarCard
import no.peldero.core.feed.items.CityPulseWidgetHeaderItem
import no.peldero.core.feed.items.CityPulseWidgetRowGroup
import no.peldero.core.feed.items.CityPulseWidgetWideCard
import no.peldero.core.feed.items.CommunityNewsCard
import no.peldero.core.feed.items.DFPBannerViewHolder
import no.peldero.core.feed.items.ExternalNewsCard
import no.peldero.core.feed.items.FooterCard
import no.peldero.core.feed.items.GroupCard
import no.peldero.core.feed.items.InternalCard
import no.peldero.core.feed.items.LoadingCard
import no.peldero.core.feed.items.QuickLinksGroupHeaderItem
import no.peldero.core.feed.items.QuickLinksRowGroup
import no.peldero.core.feed.items.QuickLinksWideCard
import no.peldero.core.feed.items.RegularItem
import no.peldero.core.feed.items.SocialSeparatorItem
import no.peldero.core.feed.items.SuggestionCard
import no.peldero.core.feed.pager.PagerFragment
import no.peldero.core.cityPulseWidget.CityPulseWidgetWideTrafficAlertCard
import no.peldero.core.localOffers.DealsCard
import no.peldero.core.nyheter.pojo.Feed
import no.peldero.core.nyheter.pojo.Trackable
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.core.nyheter.ui.MainActivity
import no.peldero.core.nyheter.ui.calendar.CalendarActivity
import no.peldero.core.nyheter.ui.community.CommunityActivity
import no.peldero.core.nyheter.ui.feed.FeedActivity
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity
import no.peldero.testing.AppTest
import no.peldero.testing.cards
import no.peldero.testing.feedIntent
import no.peldero.testing.feedList
import no.peldero.testing.restartApp
import no.peldero.testing.scrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class FeedTest : AppTest() {

    /**
     * isDefault goes into the intent. The suggestion card test shows that it decides whether the
     * suggestion card appears.
     */
    private fun feed(name: String, isDefault: Boolean = true) =
        feedList(launch(FeedActivity::class.java, feedIntent(name, isDefault)).get())

    private fun RecyclerView.types() = cards(this).map { it::class }

    /**
     * The !! fails the test when the started intent has no TRACKABLE extra.
     */
    private fun Intent.trackedUrl() = getParcelableExtra<Trackable>("TRACKABLE")!!.startUrl

    /** Feed "test" holding [items] (a JSON array), served with the stand-in's other data. */
    private fun testFeed(items: String): RecyclerView {
        // The served feeds.json is replaced by one object whose "test" key holds the given array.
        serveChanged("feeds.json") { """{"test": $items}""" }
        server.pageSize = 40
        return feed("test", isDefault = false)
    }

    /** Requests that [banner] reports failed in the next 5 s (the stand-in answers each after 1 s, unfilled). */
    private fun failedRequests(banner: BannerAdView): Int {
        val listener = banner.adListener
        var failures = 0
        banner.adListener = object : AdListener by listener {
            override fun onAdRequestFailed(adView: AdView?, resultCode: ResultCode?) {
                failures++
                listener.onAdRequestFailed(adView, resultCode)
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        return failures
    }

    @Test
    fun feedShowsBackendCardsInOrderAndLoadsNextPages() {
        val list = feed("forsiden")
        assertEquals(
            listOf(
                SuggestionCard::class, RegularItem::class, ExternalNewsCard::class,
                QuickLinksGroupHeaderItem::class, QuickLinksRowGroup::class, QuickLinksRowGroup::class,
                CityPulseWidgetHeaderItem::class, CityPulseWidgetWideCard::class,
                CityPulseWidgetWideTrafficAlertCard::class, CityPulseWidgetRowGroup::class,
                CityPulseWidgetRowGroup::class, InternalCard::class, DFPBannerViewHolder::class,
                GroupCard::class, CalendarCard::class, CommunityNewsCard::class, DealsCard::class
            ),
            list.types()
        )
        assertEquals("Brann i bygård i Sjøgata – ingen skadd", row(list, 1).findViewById<TextView>(R.id.tvTitle).text.toString())

        // Scrolling to the end asks for meta.next_url, page after page, until the footer.
        while (cards(list).last() !is FooterCard) {
            row(list, cards(list).size - 1)
        }
        // Each recorded request is the method, a space, then the path, so substringAfter(' ')
        // keeps only the path.
        assertEquals(
            listOf("/api/v2/feeds/forsiden", "/api/v2/feeds/forsiden?page=2", "/api/v2/feeds/forsiden?page=3"),
            server.requests().filter { it.contains("feeds") }.map { it.substringAfter(' ') }
        )
        // The three pages end with 29 cards, footer included.
        assertEquals(29, cards(list).size)
    }

    @Test
    fun cardTapsOpenTheirScreens() {
        val feedActivity = launch(FeedActivity::class.java, feedIntent("forsiden")).get()
        val list = feedList(feedActivity)
        // Clicks the view picked from the bound row (the whole row by default) and returns the
        // intent this started.
        fun tap(position: Int, view: (View) -> View = { it }): Intent {
            view(row(list, position)).performClick()
            return started(feedActivity)
        }
        assertEquals("${server.baseUrl}pages/brann-sjogata", tap(1).trackedUrl())
        assertEquals(AppWebActivity::class.java.name, tap(2) { it.findViewById(R.id.llCard) }.component!!.className)
        // Position 4 is the first quick links row. Its first child is the "Sport" link.
        val quickLink = tap(4) { it.findViewById<LinearLayout>(R.id.row).getChildAt(0) }
        assertEquals(Feed("Sport", "${server.baseUrl}api/v2/feeds/sport", false), quickLink.getParcelableExtra<Feed>("FEED_OBJ"))
        assertEquals("${server.baseUrl}pages/tilbakemelding", tap(5) { it.findViewById<LinearLayout>(R.id.row).getChildAt(1) }.trackedUrl())
        assertEquals(CityPulseDashboardActivity::class.java.name, tap(6).component!!.className)
        // Position 8 is the wide traffic alert card. It opens the dashboard with its widget type
        // as an extra.
        assertEquals("traffic_messages", tap(8).getStringExtra("CITY_PULSE_WIDGET_TYPE"))
        // Position 13 is the group card. The click goes to its top panel, not the whole row.
        val groupHeader = tap(13) { it.findViewById(R.id.topPanel) }
        assertEquals(Feed("Sport i helgen", "${server.baseUrl}api/v2/feeds/sport", false), groupHeader.getParcelableExtra<Feed>("FEED_OBJ"))
        assertEquals(CalendarActivity::class.java.name, tap(14).component!!.className)
        val community = tap(15)
        assertEquals(CommunityActivity::class.java.name to "Bjørkli vel", community.component!!.className to community.getStringExtra("ASSOCIATION_ITEM_NAME"))
        val suggestion = tap(0) { it.findViewById(R.id.btOk) }
        assertEquals(PersonalizationActivity::class.java.name, suggestion.component!!.className)
        assertEquals(PersonalizationActivity.Mode.INTERESTS, suggestion.getSerializableExtra("ACTIVITY_MODE"))

        // The group header's screen shows that feed; its external card's long status expands and collapses.
        val sport = feedList(launch(FeedActivity::class.java, groupHeader).get())
        val external = row(sport, 2)
        val button = external.findViewById<TextView>(R.id.btHide)
        val status = external.findViewById<TextView>(R.id.tvStatus)
        val collapsedLines = status.maxLines
        button.performClick()
        // Expanding lifts the line limit to Int.MAX_VALUE and swaps the button text.
        assertEquals("Vis mindre" to Int.MAX_VALUE, button.text.toString() to status.maxLines)
        button.performClick()
        // Collapsing restores the limit read before the first click.
        assertEquals("Vis mer" to collapsedLines, button.text.toString() to status.maxLines)
    }

    @Test
    fun horizontalGroupLoadsItsFailingAdOnceMoreAndItsRowsShowOnlyTheirOwnNodes() {
        val group = row(feed("akkurat-na", isDefault = false), 0).findViewById<RecyclerView>(R.id.rvHorizontalList)
        val banner = row(group, 0).findViewById<BannerAdView>(R.id.banner)
        // The ad service has no fill: the banner is loaded again at its fallback size, and then rests.
        assertEquals(2, failedRequests(banner))

        // Scrolling along the group, back and along again binds reused row holders to other rows.
        ((1..5) + (5 downTo 0)).forEach { row(group, it) }
        val shown = (0..5).map { position ->
            (row(group, position) as ViewGroup).children.mapNotNull { it.findViewById<TextView>(R.id.message)?.text?.toString() }.toList()
        }
        // The eight names, in pairs, are the two nodes expected on positions 2 to 5. Positions 0
        // and 1 are left out. A holder that kept nodes from an earlier row would add extra texts.
        assertEquals(
            listOf("Lundheim badeplass", "Vesterfjord havn", "Storvika strand", "Bjørkli",
                "Storvika brygge", "Elvebakken", "Nordre Holm", "Fjellstua").chunked(2),
            shown.drop(2)
        )
    }

    @Test
    fun pagerPagesShowTheirFeeds() {
        val main = launch(MainActivity::class.java).get()
        val menu = main.findViewById<LinearLayout>(R.id.llMenu)
        // The menu fills after its data loads, so the test waits before clicking the second entry.
        waitUntil { menu.childCount > 0 }
        menu.getChildAt(1).performClick()
        val pager = main.supportFragmentManager.findFragmentById(R.id.container) as PagerFragment
        fun page(index: Int): RecyclerView {
            pager.requireView().findViewById<ViewPager2>(R.id.pager).currentItem = index
            // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id,
            // which is the position unless the adapter overrides it.
            waitUntil { pager.childFragmentManager.findFragmentByTag("f$index")?.isResumed == true }
            return feedList(pager.childFragmentManager.findFragmentByTag("f$index")!!.requireView())
        }
        assertEquals(listOf(RegularItem::class, RegularItem::class, ExternalNewsCard::class, RegularItem::class), page(0).types())
        assertEquals(
            listOf(CalendarCard::class, CalendarCard::class, SocialSeparatorItem::class, RegularItem::class, QuickLinksWideCard::class, FooterCard::class),
            page(1).types()
        )
    }

    @Test
    fun failingPagesShowErrorRowsAndRetryLoadsThem() {
        val port = server.port
        server.stop()
        val activity = launch(FeedActivity::class.java, feedIntent("forsiden")).get()
        val error = activity.findViewById<View>(R.id.rlErrMessage)
        waitUntil { error.visibility == View.VISIBLE }

        server = BackendServer.start(TOKEN, port)
        // The refresh button in the error view loads the feed again from the restarted server.
        error.findViewById<View>(R.id.ibRefresh).performClick()
        val list = feedList(activity)
        assertEquals(View.GONE, error.visibility)

        // The next page fails: the list ends with the retry row, whose button loads that page.
        server.stop()
        val firstPage = cards(list).size
        // Binding the last card of the first page triggers the load of page 2.
        row(list, firstPage - 1)
        lateinit var retry: View
        // The last row is fetched again on each check, because the row bound there can change. The
        // lateinit var holds the button for the click after the wait.
        waitUntil {
            retry = row(list, cards(list).size - 1).findViewById(R.id.button)
            cards(list).last() is LoadingCard && retry.visibility == View.VISIBLE
        }
        server = BackendServer.start(TOKEN, port)
        retry.performClick()
        // More than the first page plus its loading row means page 2's cards have arrived.
        waitUntil { cards(list).size > firstPage + 1 }
        assertFalse(cards(list).any { it is LoadingCard })
        assertTrue(server.requests().contains("GET /api/v2/feeds/forsiden?page=2"))
    }

    @Test
    fun bannersBackFromTheViewCacheKeepTheirAdAndAFailingRequestIsRetriedOnce() {
        server.pageSize = 40
        val list = feed("forsiden")
        // The card at the bottom edge is scrolled just off it and back, so it returns from the view cache without a bind.
        fun offAndBack(position: Int) = row(list, position).also {
            (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, list.height - it.height)
            // The scroll to the position only applies on the next layout, so the test waits for
            // that before scrolling by pixels.
            waitUntil { !list.isLayoutRequested }
            list.scrollBy(0, -it.height - 1)
            list.scrollBy(0, it.height + 1)
        }
        val dfp = offAndBack(cards(list).indexOfFirst { it is DFPBannerViewHolder }) as ViewGroup
        // After returning, the row still holds the PublisherAdView as its second child.
        assertTrue(dfp.getChildAt(1) is PublisherAdView)

        val banner = offAndBack(cards(list).indexOfFirst { it is AppNexusBannerCard }).findViewById<BannerAdView>(R.id.banner)
        assertNotNull("the banner keeps its listener", banner.adListener)
        assertEquals(2, failedRequests(banner))
    }

    @Test
    fun recycledFeaturedCardsShowTheirOwnUndatedItems() {
        // Builds twelve featured internal items, and only item 12 is premium.
        val list = testFeed((1..12).joinToString(",", "[", "]") {
            """{"type": "internal", "view": "featured", "uuid": "n-$it", "title": "Sak $it", "is_premium": ${it == 12}}"""
        })
        // Position 11 is the twelfth item, reached after earlier rows have been recycled.
        val title = scrollTo(list, 11).findViewById<TextView>(R.id.tvTitle)
        assertEquals("Sak 12", title.text.toString().trim())
        // Exactly one ImageSpan covers the first character of the title.
        assertEquals(1, (title.text as? Spanned)?.getSpans(0, 1, ImageSpan::class.java)?.size) // the premium plus icon
    }

    @Test
    fun lastQuickLinkAloneTakesHalfItsRow() {
        val links = (1..3).joinToString(",") { """{"type": "quick_link", "name": "Lenke $it", "url": "{base}pages/om-appen"}""" }
        val row = row(testFeed("""[{"type": "quick_links", "arrangement": "horizontal", "items": [$links]}]"""), 1)
            .findViewById<LinearLayout>(R.id.row)
        // The first two children of the row must have equal widths, within 1 px.
        assertEquals(row.getChildAt(0).width.toFloat(), row.getChildAt(1).width.toFloat(), 1f)
    }

    @Test
    fun suggestionSitsAtItsPositionOnTheDefaultFeedAndItsDismissalIsRemembered() {
        // The same feed opened as non-default shows no suggestion card.
        assertFalse(feed("forsiden", isDefault = false).types().contains(SuggestionCard::class))
        val list = feed("forsiden")
        assertEquals(SuggestionCard::class, list.types()[0])

        row(list, 0).findViewById<View>(R.id.btCancel).performClick()
        waitUntil { list.types()[0] != SuggestionCard::class }

        // After the restart the feed is loaded anew, so the suggestion's absence comes from the
        // stored dismissal and not from the old list.
        restartApp()
        assertFalse(feed("forsiden").types().contains(SuggestionCard::class))
    }
}
