/*
 * Feeds hand-written JSON pages through the app's FeedParser and compares the parsed items through
 * one-line descriptions. The first test covers how each type maps to an item class and how groups
 * are flattened. A horizontal group keeps its children inside it. Vertical, quick-link and
 * city-pulse groups become a header item followed by their children, each marked as in the group
 * and the last marked last. The second test shows that one item without a type empties the page's
 * data while its meta is kept.
 */
package no.peldero.core.nyheter.helpers

import no.peldero.core.cityPulseWidget.CityPulseWidgetNode
import no.peldero.core.cityPulseWidget.CityPulseWidgetRow
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.nyheter.pojo.GroupNewsItem
import no.peldero.core.nyheter.pojo.NewsItem
import no.peldero.core.nyheter.pojo.QuickLinkGridRow
import no.peldero.core.nyheter.pojo.QuickLinkItem
import no.peldero.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext

class FeedParserTest : AppTest() {

    /**
     * The parser reads a byte stream of the string, as it would a response body, and is taken from
     * the Koin context so the test uses the instance the app is wired with.
     */
    private fun parse(json: String) = GlobalContext.get().get<FeedParser>().parseFeed(json.byteInputStream())

    /** One line per parsed item: what it is, then ~ when in a group and * when last in it. */
    private fun describe(item: FeedItem): String = when (item) {
        is GroupNewsItem -> "group ${item.title} ${item.type} ${item.items.map { (it as NewsItem).uuid }}"
        is NewsItem -> "news ${item.uuid} ${item.type}"
        is QuickLinkItem -> "link ${item.name} (${item.header})"
        is QuickLinkGridRow -> "links ${item.first.name}+${item.second?.name}"
        is CityPulseWidgetNode -> "node ${item.type}"
        is CityPulseWidgetRow -> "nodes ${item.first.type}+${item.second?.type}"
        else -> "${item.javaClass.simpleName} ${item.type}"
    } + (if (item.isInGroup) " ~" else "") + (if (item.isLastInGroup) " *" else "")

    /**
     * A null url is written as JSON null rather than a quoted string; the link named none has one
     * and is dropped from the parsed rows.
     */
    private fun link(name: String, url: String?) =
        """{"type": "quick_link", "id": 1, "header": "", "name": "$name", "url": ${url?.let { "\"$it\"" }}, "deep_link": null}"""

    /**
     * uuid is set to the type only so that nodes are told apart; the descriptions show the parsed
     * type.
     */
    private fun node(type: String) = """{"type": "$type", "id": 1, "uuid": "$type", "message_tags": []}"""

    @Test
    fun typesMapToItemsAndGroupsFlattenByArrangement() {
        val response = parse(
            """{"meta": {"next_url": "next"}, "data": [
              {"type": "internal", "view": "regular", "uuid": "i"}, {"type": "commercial", "uuid": "c"},
              {"type": "mystery", "uuid": "m"}, {"type": "community"}, {"type": "calendar"}, {"type": "ads"},
              {"type": "deals_widget", "widget_id": 7}, {"type": "footer"},
              {"type": "group", "title": "H", "arrangement": "horizontal", "items": [{"type": "external", "uuid": "h1"}, {"type": "external", "uuid": "h2"}]},
              {"type": "group", "title": "Empty", "arrangement": "horizontal", "items": []},
              {"type": "group", "title": "V", "arrangement": "vertical", "items": [{"type": "external", "uuid": "v1"}, {"type": "external", "uuid": "v2"}]},
              {"type": "quick_links", "title": "Q", "show_header": true, "items": [${link("a", "u")}, ${link("none", null)}, ${link("b", "u")}, ${link("c", "u")}]},
              {"type": "quick_links", "title": "Hidden", "show_header": false, "items": [${link("alone", "u")}]},
              {"type": "city_pulse_extended", "title": "P", "items": [${node("snowplow")}, ${node("traffic_alert")}, ${node("sea_level")}, ${node("alerts")}, ${node("water_temperature")}, ${node("unknown")}]}
            ]}"""
        )
        assertEquals("next", response.meta?.nextUrl)
        // Worked trace: internal, commercial and the unknown mystery type all become news with a
        // null type, and the empty horizontal group vanishes. Links a, none, b, c lose none, and
        // the remaining three pair into rows a+b and c+null. Nodes drop unknown, put alerts and
        // traffic_alert first as single nodes, then pair snowplow with sea_level and leave
        // water_temperature alone. The group with show_header false gets no header item, yet its
        // link still carries the title Hidden.
        assertEquals(
            listOf(
                "news i null", "news c null", "news m null", "CommunityItem COMMUNITY", "CalendarItem CALENDAR",
                "AdsItem ADS", "DealsFeedItem LOCAL_OFFERS_GROUP", "FeedItem FOOTER",
                "group H GROUP [h1, h2]",
                "group V GROUP []", "news v1 EXTERNAL ~", "news v2 EXTERNAL ~ *",
                "group Q QUICK_LINKS []", "links a+b", "links c+null *",
                "link alone (Hidden) ~ *",
                "group P CITY_PULSE_WIDGET []", "node ALERTS ~", "node TRAFFIC_ALERT ~",
                "nodes SNOWPLOW+SEA_LEVEL", "nodes WATER_TEMPERATURE+null *"
            ),
            response.data.map(::describe)
        )
        // Index 8 is group H, because each of the eight items before it parses to exactly one
        // item.
        val horizontal = response.data[8] as GroupNewsItem
        assertEquals(listOf(false, true), horizontal.items.map { it.isLastInGroup })
        // Index 13 is the a+b row: group V sits at 9, its children at 10 and 11, and Q's header at
        // 12; a link in a shown-header group takes the group title as its own header.
        val grid = response.data[13] as QuickLinkGridRow
        assertEquals("Q" to true, grid.first.header to grid.first.isInGroup)
    }

    @Test
    fun anItemWithoutTypeEmptiesThePageButKeepsItsNextUrl() {
        // The second item has no type, which drops the whole data list, including the valid first
        // item, but keeps next_url.
        val response = parse("""{"meta": {"next_url": "next"}, "data": [{"type": "internal", "uuid": "a"}, {"uuid": "b"}]}""")
        assertEquals("next" to emptyList<FeedItem>(), response.meta?.nextUrl to response.data)
        // A null next_url with empty data yields no meta object at all.
        assertEquals(null, parse("""{"meta": {"next_url": null}, "data": []}""").meta)
    }
}
