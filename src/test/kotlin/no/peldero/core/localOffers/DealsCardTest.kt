/*
 * Drives the front-page feed in FeedActivity against the test backend to check the deals widget.
 * It covers the promotions a widget lists, what a click on one opens, the contact card shown for
 * an empty stream, and the measurement posted once the feed is paused. The last two tests cover a
 * single widget view recycled from one DealsCard to another. They check that a swipe or
 * late-arriving settings meant for one widget are not applied to the other. Each test finds a
 * widget by its index among the feed's cards, then uses promotionsOf before touching its inner
 * list.
 */
package no.peldero.core.localOffers

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import no.peldero.core.R
import no.peldero.core.feed.items.LocalOffersContactUsCard
import no.peldero.core.nyheter.pojo.Trackable
import no.peldero.core.nyheter.ui.feed.FeedActivity
import no.peldero.testing.AppTest
import no.peldero.testing.cards
import no.peldero.testing.feedIntent
import no.peldero.testing.feedList
import no.peldero.testing.scrollTo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import java.time.Duration

class DealsCardTest : AppTest() {

    @Before
    fun setUp() {
        // The whole front page on one page, so that a widget can be scrolled to the top.
        server.pageSize = 40
    }

    /**
     * Returns the widget's inner promotions list only after it has laid out at least one child, so
     * callers can use getChildAt(0) right away without getting null; it does not wait for every
     * promotion to be laid out.
     */
    private fun promotionsOf(widget: View): RecyclerView =
        widget.findViewById<RecyclerView>(R.id.promotionsPager).also { waitUntil { it.childCount > 0 } }

    @Test
    fun widgetShowsPromotionsAndOnceHiddenItsMeasurementsArrive() {
        val controller = launch(FeedActivity::class.java, feedIntent("forsiden"))
        val list = feedList(controller.get())
        val widget = row(list, cards(list).indexOfFirst { it is DealsCard })
        val promotions = promotionsOf(widget)
        assertEquals(
            listOf("Bakeriet på hjørnet", "Storvika Sykkel", "Fjellstua kafé", "Elvebakken Blomster"),
            cards(promotions).map { (it as DealsPromotionCard).dealsPromotion.customer.name }
        )

        list.scrollBy(0, 1) // the user's scroll: the widget is seen with its first promotion
        // Clicking the first promotion both records a click and opens its page; the asserted start
        // URL is the server base URL plus pages/tilbud/ and the same id 5001 that later appears in
        // clicked and viewed.
        promotions.getChildAt(0).performClick()
        val opened = started(controller.get()).getParcelableExtra<Trackable>("TRACKABLE")!!
        assertEquals("${server.baseUrl}pages/tilbud/5001", opened.startUrl)

        controller.pause() // the opened promotion hides the feed
        waitUntil { server.measurements().isNotEmpty() }
        // single() fails if more than one measurement was posted, so any second report for this
        // widget would break the test.
        val measurement = server.measurements().single()
        assertEquals(101L, measurement.widgetId)
        // The body is compared without spot_time, whose values the test does not pin down;
        // deepCopy leaves the original body intact for the key check that follows.
        assertEquals(
            JsonParser.parseString("""{"widget_view": 1, "platform_type": "android", "clicked": [5001], "viewed": [5001]}"""),
            measurement.body.deepCopy().apply { remove("spot_time") }
        )
        assertEquals(setOf("5001"), measurement.body.getAsJsonObject("spot_time").keySet())
    }

    @Test
    fun emptyStreamShowsContactUs() {
        val activity = launch(FeedActivity::class.java, feedIntent("forsiden")).get()
        val list = feedList(activity)
        // indexOfLast picks the last DealsCard on the page, whose stream holds no promotions, so
        // its only inner card is the contact card.
        val widget = row(list, cards(list).indexOfLast { it is DealsCard })
        val promotions = promotionsOf(widget)
        assertEquals(listOf(LocalOffersContactUsCard::class), cards(promotions).map { it::class })

        // The contact button sits inside the single inner card, so it is looked up under
        // getChildAt(0) rather than on the widget.
        promotions.getChildAt(0).findViewById<View>(R.id.contact_us_button).performClick()
        assertEquals("${server.baseUrl}pages/tilbud-kontakt", started(activity).getParcelableExtra<Trackable>("TRACKABLE")!!.startUrl)
    }

    @Test
    fun recycledWidgetViewReportsOnlyForTheWidgetItShows() {
        val list = feedList(launch(FeedActivity::class.java, feedIntent("forsiden")).get())
        val first = cards(list).indexOfFirst { it is DealsCard }
        val last = cards(list).indexOfLast { it is DealsCard }
        // Scrolling to the last widget first binds a view to it, so scrolling back up recycles
        // that same view for the first widget.
        promotionsOf(row(list, last))
        // Scrolled back up, the view that showed the last widget shows the first; a swipe settles on its second promotion.
        promotionsOf(scrollTo(list, first, -100)).smoothScrollToPosition(1)
        // Idling the main looper for a second lets the smooth scroll settle and its page-change
        // handling run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The last widget's currentAdsId must stay 0: the swipe happened on the view now showing
        // the first widget, so it must not be recorded against the card the view showed before.
        assertEquals(0L, (cards(list)[last] as DealsCard).currentAdsId)
    }

    @Test
    fun settingsArrivingOnceTheViewShowsAnotherWidgetStayOffIt() {
        val list = feedList(launch(FeedActivity::class.java, feedIntent("forsiden")).get())
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() } // each request is answered within the bind that makes it
        try {
            scrollTo(list, cards(list).indexOfFirst { it is DealsCard }, 100) // its settings wait for the main thread
            server.stop() // the last widget's settings fail
            val widget = scrollTo(list, cards(list).indexOfLast { it is DealsCard }, 100) // the same view, recycled
            waitUntil { true }
            // A transparent logo background means no widget's settings were applied to this view:
            // the first widget's settings arrived after the view had moved on, and the last
            // widget's request failed.
            assertEquals(Color.TRANSPARENT, (widget.findViewById<View>(R.id.logoImageView).background as ColorDrawable).color)
        } finally {
            // Restores the default IO scheduler even when an assertion fails, so the immediate
            // scheduler does not carry into later tests.
            RxJavaHooks.setOnIOScheduler(null)
        }
    }
}
