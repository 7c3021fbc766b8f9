/*
 * Turns a JSON feed stream into a FeedResponse holding a paging link and a flat list of FeedItem
 * objects ready for display. parseFeed reads the whole stream and takes the next URL from "meta".
 * It then sends each object in "data" to parseFeedItem, which picks a class by its "type" string.
 * Plain items are read by Gson through parse, while group types are flattened by builders into a
 * header, the children and, for widgets and quick links, two-column rows. A failure inside one
 * item or group is logged and drops only that entry, but a failure at the top level leaves the
 * response with whatever was set before it.
 */
package no.peldero.core.nyheter.helpers

import android.util.Log

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

import no.peldero.core.cityPulseWidget.CityPulseWidgetNode
import no.peldero.core.cityPulseWidget.CityPulseWidgetRow
import no.peldero.core.citypulse.dto.CityPulseFeedItem
import no.peldero.core.nyheter.core.FeedItemType
import no.peldero.core.nyheter.network.responses.FeedMeta
import no.peldero.core.nyheter.network.responses.FeedResponse
import no.peldero.core.nyheter.pojo.AdsItem
import no.peldero.core.nyheter.pojo.CalendarItem
import no.peldero.core.nyheter.pojo.CommunityItem
import no.peldero.core.nyheter.pojo.DealsFeedItem
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.nyheter.pojo.GroupNewsItem
import no.peldero.core.nyheter.pojo.NewsItem
import no.peldero.core.nyheter.pojo.QuickLinkGridRow
import no.peldero.core.nyheter.pojo.QuickLinkItem

import org.json.JSONArray
import org.json.JSONObject

/**
 * The only state is the injected Gson, which reads each item's JSON text into the class chosen for
 * its type.
 */
class FeedParser(private val mGson: Gson) {

    /**
     * Never throws on bad input: any exception is logged and the response is returned as filled so
     * far, so a valid "meta" with a missing "data" array gives a next URL and an empty list. The
     * use block closes the reader and the stream.
     */
    fun parseFeed(inputStream: InputStream): FeedResponse {
        val feedResponse = FeedResponse()

        BufferedReader(InputStreamReader(inputStream)).use { reader ->
            try {
                val jsonObject = JSONObject(reader.readText())
                feedResponse.meta = parseMeta(jsonObject)
                val itemsArray = jsonObject.getJSONArray("data")
                // Items are added only after the whole array has parsed, so one top-level object
                // without "type" leaves the data list empty.
                feedResponse.data.addAll(parseJsonArray(itemsArray))
            } catch (e: Exception) {
                Log.e(TAG, "Parsing feed failed", e)
            }
        }

        return feedResponse
    }

    /**
     * Returns null when "meta" is absent or "next_url" is missing or JSON null; a "meta" value
     * that is not an object throws and ends the whole parse.
     */
    private fun parseMeta(jsonObject: JSONObject): FeedMeta? {
        if (jsonObject.has(META)) {
            val meta = jsonObject.getJSONObject(META)
            if (meta.has(NEXT_URL) && !meta.isNull(NEXT_URL)) {
                return FeedMeta(meta.getString(NEXT_URL))
            }
        }

        return null
    }

    /**
     * Each element may become zero, one or several items, so the result length can differ from the
     * array length; group builders call this again for their children.
     */
    private fun parseJsonArray(itemsArray: JSONArray): MutableList<FeedItem> {
        val items = mutableListOf<FeedItem>()

        (0 until itemsArray.length()).forEach {
            val feedItem = itemsArray.getJSONObject(it)
            items.addAll(parseFeedItem(feedItem))
        }

        return items
    }

    /**
     * Accepts only city pulse node types, and drops unknown types instead of reading them as news.
     */
    private fun parseCityPulseJsonArray(itemsArray: JSONArray): MutableList<FeedItem> {
        val items = mutableListOf<FeedItem>()

        (0 until itemsArray.length()).forEach {
            val feedItem = itemsArray.getJSONObject(it)
            items.addAll(parseCityPulseWidgetItem(feedItem))
        }

        return items
    }

    /**
     * A missing "type" throws JSONException, which is not caught here. Unknown types fall back to
     * NewsItem.
     */
    private fun parseFeedItem(feedItem: JSONObject): List<FeedItem> {
        return when (feedItem.getString("type")) {
            "external", "internal", "commercial" -> parse<NewsItem>(feedItem)
            "community" -> {
                parse<CommunityItem>(feedItem)
            }
            "ads" -> parse<AdsItem>(feedItem)
            "city_pulse" -> parse<CityPulseFeedItem>(feedItem)
            "city_pulse_extended" -> parseCityPulseWidget(feedItem)
            "group" -> parseGroup(feedItem)
            "quick_link" -> parse<QuickLinkItem>(feedItem)
            "quick_links" -> parseQuickLinksGroup(feedItem)
            "alerts" -> parse<CityPulseWidgetNode>(feedItem)
            "deals_widget" -> parse<DealsFeedItem>(feedItem)
            "sea_level" -> parse<CityPulseWidgetNode>(feedItem)
            "calendar" -> parse<CalendarItem>(feedItem)
            "footer" -> {
                // The footer is built without Gson, so its type must be set by hand.
                val footerItem = FeedItem()
                footerItem.type = FeedItemType.FOOTER
                listOf(footerItem)
            }
            "snowplow" -> parse<CityPulseWidgetNode>(feedItem)
            "water_temperature" -> parse<CityPulseWidgetNode>(feedItem)
            else -> {
                parse<NewsItem>(feedItem)
            }
        }
    }

    /**
     * "traffic_alert" is recognised only inside city pulse widgets.
     */
    private fun parseCityPulseWidgetItem(feedItem: JSONObject): List<FeedItem> {
        return when (feedItem.getString("type")) {
            "city_pulse" -> parse<CityPulseFeedItem>(feedItem)
            "city_pulse_extended" -> parseCityPulseWidget(feedItem)
            "alerts" -> parse<CityPulseWidgetNode>(feedItem)
            "sea_level" -> parse<CityPulseWidgetNode>(feedItem)
            "snowplow" -> parse<CityPulseWidgetNode>(feedItem)
            "traffic_alert" -> parse<CityPulseWidgetNode>(feedItem)
            "water_temperature" -> parse<CityPulseWidgetNode>(feedItem)
            else -> {
                emptyList()
            }
        }
    }

    /**
     * Reified T makes T::class.java available at runtime. Any Throwable gives an empty list, so
     * callers that index [0] throw IndexOutOfBoundsException, which their own catch turns into
     * dropping the group.
     */
    private inline fun <reified T> parse(feedItem: JSONObject): List<T> {
        return try {
            listOf<T>(mGson.fromJson(feedItem.toString(), T::class.java))
        } catch (throwable: Throwable) {
            Log.e(TAG, throwable.message, throwable)
            emptyList()
        }
    }

    /**
     * Output order is the header (its children cleared), every ALERTS node, every TRAFFIC_ALERT
     * node, then the other nodes paired into rows. For example, [alert, A, B, C] gives header,
     * alert, Row(A,B), Row(C,null).
     */
    private fun parseCityPulseWidget(feedItem: JSONObject): List<FeedItem> {
        return try {
            val cityPulseWidget = mutableListOf<FeedItem>()

            val groupNewsItem = parse<GroupNewsItem>(feedItem)
            groupNewsItem[0].items = listOf()
            cityPulseWidget.addAll(groupNewsItem)

            val itemsArray = feedItem.getJSONArray("items")
            val items = parseCityPulseJsonArray(itemsArray)

            val cityPulseWidgetNodes = items
                .map { it.apply { it.isInGroup = true } }
                .map { it as CityPulseWidgetNode }
            // With no usable children the header is dropped too.
            if (cityPulseWidgetNodes.isEmpty()) return emptyList()

            /*
            Top nodes for alert and traffic alert in City Pulse Widget always should be separated
            from other nodes.
            */
            val alertNodes = cityPulseWidgetNodes.filter { it.type == FeedItemType.ALERTS }
            if (alertNodes.isNotEmpty()) cityPulseWidget.addAll(alertNodes)
            val trafficAlertNodes = cityPulseWidgetNodes.filter { it.type == FeedItemType.TRAFFIC_ALERT }
            if (trafficAlertNodes.isNotEmpty()) cityPulseWidget.addAll(trafficAlertNodes)

            if (cityPulseWidgetNodes.isNotEmpty()) {
                var rowWidgets: MutableList<CityPulseWidgetNode> = mutableListOf()
                cityPulseWidgetNodes
                    .filter {
                        it.type != FeedItemType.ALERTS && it.type != FeedItemType.TRAFFIC_ALERT
                    }
                    .forEach {
                        // rowWidgets holds up to two pending nodes; a third flushes the pair and
                        // starts a new row. For five nodes this gives (1,2), (3,4) and then
                        // (5,null) from the tail step.
                        if (rowWidgets.size < 2) {
                            rowWidgets.add(it)
                        } else {
                            cityPulseWidget.add(
                                CityPulseWidgetRow(rowWidgets.first(), rowWidgets.last())
                            )
                            rowWidgets = mutableListOf()
                            rowWidgets.add(it)
                        }
                    }

                when (rowWidgets.size) {
                    1 -> cityPulseWidget.add(CityPulseWidgetRow(rowWidgets.first(), null))
                    2 -> cityPulseWidget.add(CityPulseWidgetRow(rowWidgets.first(), rowWidgets.last()))
                }
            }

            // Flags the final row or alert node so the view can close the group.
            cityPulseWidget.last().isLastInGroup = true
            cityPulseWidget
        } catch (throwable: Throwable) {
            Log.e(TAG, throwable.message, throwable)
            emptyList()
        }
    }

    /**
     * "vertical" groups become siblings of their header; any other arrangement nests the children
     * in the GroupNewsItem's items. A missing "arrangement" throws and the group is dropped.
     */
    private fun parseGroup(feedItem: JSONObject): List<FeedItem> {
        return try {
            val arrangement = feedItem.getString("arrangement")
            if (arrangement == "vertical") {
                transformGroupToFlatList(feedItem)
            } else {
                val items = parse<GroupNewsItem>(feedItem)
                val itemsArray = feedItem.getJSONArray("items")
                val itemsList = parseJsonArray(itemsArray)
                // An empty "items" array gives index -1, which throws and drops the group.
                itemsList[itemsList.size - 1].isLastInGroup = true
                items[0].items = itemsList.toMutableList()
                items
            }
        } catch (throwable: Throwable) {
            Log.e(TAG, throwable.message, throwable)
            emptyList()
        }
    }

    private fun parseQuickLinksGroup(feedItem: JSONObject): List<FeedItem> {
        return  try {
            transformQuickLinksGroupToGridList(feedItem)
        } catch (throwable: Throwable) {
            Log.e(TAG, throwable.message, throwable)
            emptyList()
        }
    }

    /**
     * The header is kept only when isShowHeader is set and the title is non-empty. A child that is
     * not a QuickLinkItem fails the cast, and parseQuickLinksGroup drops the group.
     */
    private fun transformQuickLinksGroupToGridList(jsonObject: JSONObject): List<FeedItem> {
        val groupNewsItems = mutableListOf<FeedItem>()
        val temporaryParent = parse<GroupNewsItem>(jsonObject)
        temporaryParent[0].items = listOf()

        if (temporaryParent[0].isShowHeader && !temporaryParent[0].title.isNullOrEmpty()) {
            groupNewsItems.addAll(temporaryParent)
        }

        val itemsArray = jsonObject.getJSONArray("items")
        val items = parseJsonArray(itemsArray).map { it as QuickLinkItem }

        // map is used only for its side effect: each link is marked as grouped and takes the
        // parent title as its header, or "" when the title is null.
        items
            .map {
                it.isInGroup = true
                it.header = temporaryParent[0].title ?: ""
            }

        // Links with neither a valid URL nor a valid deep link are dropped before layout; if none
        // remain, the header is dropped as well.
        val linksRows = items.filter { it.urlIsValid || it.deepLinkIsValid }

        when {
            linksRows.isEmpty() -> return emptyList()
            // A single link is added unwrapped; two or more are paired, so three links give
            // Row(1,2) and Row(3,null).
            linksRows.size == 1 -> groupNewsItems.addAll(linksRows)
            else -> {
                var rowLinks = mutableListOf<QuickLinkItem>()
                linksRows
                    .forEach { link ->
                        if (rowLinks.size < 2) {
                            rowLinks.add(link)
                        } else {
                            groupNewsItems.add(
                                QuickLinkGridRow(rowLinks.first(), rowLinks.last())
                            )
                            rowLinks = mutableListOf()
                            rowLinks.add(link)
                        }
                    }

                when (rowLinks.size) {
                    1 -> groupNewsItems.add(
                        QuickLinkGridRow(rowLinks.first(), null)
                    )
                    2 -> groupNewsItems.add(
                        QuickLinkGridRow(rowLinks.first(), rowLinks.last())
                    )
                }
            }
        }
        // The last element is the final row, the single link, or the header when the title and
        // links are laid out.
        groupNewsItems.last().isLastInGroup = true

        return groupNewsItems
    }

    /**
     * Transform json object into flat (to plain list) structure. Used for parsing
     * ARRANGEMENT::vertical groups.
     *
     * @param jsonObject data to parse
     * @return formatted list
     */
    private fun transformGroupToFlatList(jsonObject: JSONObject): List<FeedItem> {
        // The header comes first and the children follow as siblings flagged isInGroup; when there
        // are no children, nothing is returned, not even the header.
        val groupNewsItems = mutableListOf<FeedItem>()
        val temporaryParent = parse<GroupNewsItem>(jsonObject)
        temporaryParent[0].items = listOf()

        groupNewsItems.addAll(temporaryParent)

        val itemsArray = jsonObject.getJSONArray("items")
        val items = parseJsonArray(itemsArray)
            .map { it.apply { it.isInGroup = true } }

        if (items.isEmpty()) return emptyList()

        if(items.isNotEmpty())
            items[items.size - 1].isLastInGroup = true

        groupNewsItems.addAll(items)

        return groupNewsItems
    }

    companion object {
        /**
         * Log tag shared by every error logged in this parser.
         */
        private val TAG = "FeedParser"

        private const val META = "meta"
        private const val NEXT_URL = "next_url"
    }
}
