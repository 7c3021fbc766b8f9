/*
 * Turns a list of city pulse feed items into expandable cards, each built from a header, a list of
 * nested rows and a footer. createCardItems first drops widgets that have no sub items, except
 * snow plowing and traffic messages. It then maps each remaining item through helpers that pick
 * the row type from the item type. The same expandable limit goes to the card and into the
 * footer's expandable flag, so the two stay in step. Row click handlers open web or map screens
 * and report to the analytics tracker held by the facade.
 */
package no.peldero.core.citypulse.ui.items

import android.content.Context

import com.xwray.groupie.Group

import no.peldero.core.DateTimeUtils
import no.peldero.core.R
import no.peldero.core.citypulse.dto.CityPulseItem
import no.peldero.core.citypulse.dto.CityPulseItemType
import no.peldero.core.citypulse.dto.SubItem
import no.peldero.core.citypulse.ui.SnowPlowingMapActivity
import no.peldero.core.citypulse.ui.TrafficMessagesMapActivity
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

/**
 * Keeps a Context only for formatting durations in toDurationItemModel, because row click handlers
 * receive their own context from the row.
 */
class CityPulseFeedFacade(
    private val context: Context,
    private val analyticsTrackerManager: AnalyticsTrackerManager,
) {

    /**
     * Header map clicks are tracked only for water temperature and snow plowing; other types do
     * nothing. The header gets the raw sub item count, even when the rows hold a single
     * placeholder or sea level row.
     */
    fun createCardItems(items: List<CityPulseItem>): List<CityPulseCard> {
        return items
            .filterEmptyWidgets()
            .map { item ->
                CityPulseCard(
                    header = CityPulseHeaderItem(
                        item = item,
                        onMapClicked = {
                            when (it) {
                                CityPulseItemType.WaterTemperature -> {
                                    analyticsTrackerManager.trackCityPulseWaterTemperatureMapClicked()
                                }
                                CityPulseItemType.SnowPlow -> {
                                    analyticsTrackerManager.trackCityPulseSnowPlowingMapClicked()
                                }
                                else -> Unit
                            }
                        },
                        itemsCount = item.items.size,
                    ),
                    items = toNestedGroupItems(item),
                    footer = toCityPulseFooterItem(item),
                    isAlwaysExpanded = isAlwaysExpanded(item),
                    analyticsTrackerManager = analyticsTrackerManager,
                    limit = getExpandableLimit(item.type),
                )
            }
    }

    // Number of sub items shown before the card has to be expanded
    private fun getExpandableLimit(type: CityPulseItemType?): Int {
        // A null type falls to the else branch and gets 5. For example, 4 traffic messages exceed
        // 3 and make the card expandable, while 4 ski tracks do not.
        return when (type) {
            CityPulseItemType.TrafficMessages -> {
                3
            }
            else -> {
                5
            }
        }
    }

    /**
     * lastUpdated prefers the item's own timestamp and otherwise takes the latest createdAt among
     * sub items, skipping nulls. With no dated sub items it ends up null.
     */
    private fun toCityPulseFooterItem(item: CityPulseItem): CityPulseFooterItem {
        return CityPulseFooterItem(
            item = CityPulseFooterModel(
                itemsCount = item.items.size,
                lastUpdated = item.lastUpdatedAt ?: item.items
                    .mapNotNull { it.createdAt }
                    .maxOrNull(),
                iconUrl = item.sources.firstOrNull()?.icon,
                infoData = item.info,
                expandable = isExpandable(item),
                feedbackUrlRes = getFeedbackUrlRes(item),
                cardType = item.type,
                expandableLimit = getExpandableLimit(item.type),
            )
        )
    }

    /**
     * Types without a branch get no rows. In each mapped list only the row at index 0 is marked as
     * first.
     */
    private fun toNestedGroupItems(item: CityPulseItem): List<Group> {
        return when (item.type) {
            CityPulseItemType.WaterTemperature -> {
                item.items.mapIndexed { index, subitem ->
                    CityPulseUnifiedSubitem(
                        itemModel = toTemperatureItemModel(subitem),
                        isFirst = index == 0
                    )
                }
            }
            CityPulseItemType.Text -> {
                // Text rows show their update date only when there are at least two. The click
                // handler opens ctaUrl with a non-null assertion, then tracks the CTA text
                // together with the card title.
                item.items.mapIndexed { index, subitem ->
                    CityPulseTextSubItem(
                        item = subitem,
                        isFirst = index == 0,
                        showUpdateDate = item.items.size > 1,
                        clickListener = { context, subItem ->
                            AppWebActivity.open(context, subItem.ctaUrl!!)
                            analyticsTrackerManager.trackCityPulseAlertMessageButtonClicked(
                                subItem.ctaText.orEmpty(),
                                item.title
                            )
                        }
                    )
                }
            }
            CityPulseItemType.SnowPlow -> {
                // An empty snow plowing list still shows a placeholder row, which is why
                // filterEmptyWidgets lets this type through.
                if (item.items.isNotEmpty()) {
                    item.items.mapIndexed { index, subitem ->
                        CityPulseUnifiedClickableSubitem(
                            itemModel = toDurationItemModel(subitem),
                            isFirst = index == 0,
                            clickListener = { context, subItem ->
                                analyticsTrackerManager.trackCityPulseSnowPlowingDistrictMapClicked(
                                    subItem.message.orEmpty()
                                )
                                if (item.mapLocationsUrl != null) {
                                    // The district click is tracked even without a map URL, but
                                    // the map screen opens only when the item has mapLocationsUrl.
                                    SnowPlowingMapActivity.open(context, item, subItem)
                                }
                            }
                        )
                    }
                } else {
                    listOf(
                        CityPulseSubitemPlaceholder(
                            messageRes = R.string.city_pulse__snow_plowing__empty_state
                        )
                    )
                }
            }
            CityPulseItemType.SeaLevel -> {
                // Sea level is drawn as one row built from the whole item, however many sub items
                // it has.
                listOf(CityPulseSeaLevelSubitem(item))
            }
            CityPulseItemType.SkiTrack -> {
                item.items.mapIndexed { index, subitem ->
                    CityPulseUnifiedClickableSubitem(
                        toDurationItemModel(subitem),
                        isFirst = index == 0,
                        clickListener = { context, subItem ->
                            subItem.value?.map_url?.let { mapUrl ->
                                analyticsTrackerManager.trackCityPulseSkiTrackClicked(
                                    subItem.message.orEmpty()
                                )
                                // Tracking and opening both happen only when the sub item value
                                // has a map_url; otherwise the click does nothing.
                                AppWebActivity.open(context, mapUrl)
                            }
                        }
                    )
                }
            }
            CityPulseItemType.TrafficMessages -> {
                // As with snow plowing, an empty list becomes one placeholder row instead of an
                // empty card.
                if (item.items.isNotEmpty()) {
                    item.items.mapIndexed { index, subitem ->
                        CityPulseTrafficMessagesSubItem(
                            itemModel = toTrafficMessageItemModel(subitem),
                            isFirst = index == 0,
                            clickListener = { context, subItem ->
                                TrafficMessagesMapActivity.openForMarker(context, item, subItem)
                            }
                        )
                    }
                } else {
                    listOf(
                        CityPulseSubitemPlaceholder(
                            messageRes = R.string.city_pulse__traffic_messages__empty_state
                        )
                    )
                }
            }
            else -> emptyList()
        }
    }

    private fun toDurationItemModel(subItem: SubItem): UnifiedSubItemModel {
        // The reference time falls back from preparedAt to createdAt to lastActivityAt. It may
        // still be null when passed on.
        val date = subItem.value?.preparedAt
            ?: subItem.createdAt
            ?: subItem.value?.lastActivityAt
        // The pair's first part becomes the shown value and its second part the units label.
        val duration = DateTimeUtils.dateToDurationPair(context, date)
        return UnifiedSubItemModel(
            value = duration.first,
            key = subItem.message.orEmpty(),
            units = duration.second,
            item = subItem
        )
    }

    /**
     * Copies the traffic fields unchanged and keeps the sub item so the click handler can open the
     * map at that marker.
     */
    private fun toTrafficMessageItemModel(subItem: SubItem): TrafficMessageSubItemModel {
        return TrafficMessageSubItemModel(
            icon = subItem.icon,
            locationDescriptor = subItem.locationDescriptor,
            description = subItem.description,
            validityStart = subItem.validityStart,
            validityEnd = subItem.validityEnd,
            item = subItem
        )
    }

    private fun toTemperatureItemModel(subItem: SubItem): UnifiedSubItemModel {
        // A missing value shows as "--", while the units stay in Celsius.
        return UnifiedSubItemModel(
            key = subItem.message.orEmpty(),
            value = subItem.value?.value ?: "--",
            units = "°C",
            item = subItem,
        )
    }

    /**
     * Only text cards are always expanded, which also means their footer is never expandable.
     */
    private fun isAlwaysExpanded(item: CityPulseItem) = item.type == CityPulseItemType.Text

    /**
     * For example, a snow plowing card with 6 sub items exceeds the limit of 5 and is expandable;
     * with 5 it is not.
     */
    private fun isExpandable(item: CityPulseItem) = !isAlwaysExpanded(item) && item.items.size > getExpandableLimit(item.type)

    /**
     * Only snow plowing footers get a feedback URL resource; all others get null.
     */
    private fun getFeedbackUrlRes(item: CityPulseItem) =
        if (item.type == CityPulseItemType.SnowPlow) R.string.feedback_url else null
}

/**
 * Keeps snow plowing and traffic messages even when empty so their placeholder rows can show; any
 * other item needs at least one sub item.
 */
fun List<CityPulseItem>.filterEmptyWidgets() =
    filter { it.type == CityPulseItemType.SnowPlow || it.type == CityPulseItemType.TrafficMessages || it.items.isNotEmpty() }
