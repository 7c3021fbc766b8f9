/*
 * Loads pages of a news feed through a repository, turns each FeedItem into a GroupieItem card and
 * publishes the combined list as a StateFlow for the UI. getNewsItems drives the flow: it shows a
 * trailing loading card, fetches with retries, maps the page, appends it or replaces the list,
 * then stores the response meta whose nextUrl is used both for the next page and by the retry
 * cards. Failures show up as a trailing error card or through the one-shot httpError channel, and
 * an empty first page goes to emptyError. City pulse title and header taken from each page are
 * shared mutable state read by later card constructors, and on the default page a suggestion card
 * can be placed at an exact index.
 */
package no.peldero.core.feed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import no.peldero.core.base.ResultWrapper
import no.peldero.core.base.retryWithTimeouts
import no.peldero.core.cityPulseWidget.CityPulseWidgetNode
import no.peldero.core.cityPulseWidget.CityPulseWidgetRow
import no.peldero.core.cityPulseWidget.CityPulseWidgetTitle
import no.peldero.core.cityPulseWidget.CityPulseWidgetWideTrafficAlertCard
import no.peldero.core.deepLink.DeepLinkNavigator
import no.peldero.core.feed.items.AppNexusBannerCard
import no.peldero.core.feed.items.CalendarCard
import no.peldero.core.feed.items.CityPulseWidgetHeaderItem
import no.peldero.core.feed.items.CityPulseWidgetRowGroup
import no.peldero.core.feed.items.CityPulseWidgetWideCard
import no.peldero.core.feed.items.CommunityNewsCard
import no.peldero.core.feed.items.DFPBannerViewHolder
import no.peldero.core.feed.items.EmptyCard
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
import no.peldero.core.localOffers.DealsCard
import no.peldero.core.localOffers.DealsItemsProvider
import no.peldero.core.nyheter.core.FeedItemType.ADS
import no.peldero.core.nyheter.core.FeedItemType.ALERTS
import no.peldero.core.nyheter.core.FeedItemType.CALENDAR
import no.peldero.core.nyheter.core.FeedItemType.CITY_PULSE
import no.peldero.core.nyheter.core.FeedItemType.CITY_PULSE_WIDGET
import no.peldero.core.nyheter.core.FeedItemType.CITY_PULSE_WIDGET_ROW
import no.peldero.core.nyheter.core.FeedItemType.COMMUNITY
import no.peldero.core.nyheter.core.FeedItemType.EXTERNAL
import no.peldero.core.nyheter.core.FeedItemType.FOOTER
import no.peldero.core.nyheter.core.FeedItemType.GROUP
import no.peldero.core.nyheter.core.FeedItemType.LOCAL_OFFERS_GROUP
import no.peldero.core.nyheter.core.FeedItemType.QUICK_LINK
import no.peldero.core.nyheter.core.FeedItemType.QUICK_LINKS
import no.peldero.core.nyheter.core.FeedItemType.QUICK_LINK_GRID_ROW
import no.peldero.core.nyheter.core.FeedItemType.SOCIAL_SEPARATOR
import no.peldero.core.nyheter.core.FeedItemType.TRAFFIC_ALERT
import no.peldero.core.nyheter.core.FeedItemView.FEATURED
import no.peldero.core.nyheter.core.FeedItemView.ONBOARDING_QUESTION
import no.peldero.core.nyheter.core.FeedItemView.REGULAR
import no.peldero.core.nyheter.helpers.suggestions.SuggestionsHelper
import no.peldero.core.nyheter.network.responses.FeedMeta
import no.peldero.core.nyheter.pojo.AdsItem
import no.peldero.core.nyheter.pojo.CalendarItem
import no.peldero.core.nyheter.pojo.CommunityItem
import no.peldero.core.nyheter.pojo.DealsFeedItem
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.nyheter.pojo.GroupNewsItem
import no.peldero.core.nyheter.pojo.NewsItem
import no.peldero.core.nyheter.pojo.QuickLinkGridRow
import no.peldero.core.nyheter.pojo.QuickLinkItem
import no.peldero.core.nyheter.pojo.SuggestionItem
import no.peldero.core.nyheter.pojo.SuggestionPosition
import no.peldero.core.onboarding.secondary.GroupieItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager
import okhttp3.OkHttpClient

/**
 * The injected dependencies are not used directly for loading, apart from the repository; they are
 * handed to the card objects built in the two mapping methods.
 */
class FeedViewModel(
    private val feedRepository: FeedRepository,
    private val suggestionsHelper: SuggestionsHelper,
    private val analyticsTrackerManager: AnalyticsTrackerManager,
    private val deepLinkNavigator: DeepLinkNavigator,
    private val dealsItemsProvider: DealsItemsProvider,
    private val okHttpClient: OkHttpClient
) : ViewModel() {
    /**
     * Read only in addSuggestion, so it must be set before a page loads for that page to get the
     * suggestion card.
     */
    private var isDefaultPage = false

    private val _feedItems = MutableStateFlow<List<GroupieItem>>(emptyList())
    val feedItems: StateFlow<List<GroupieItem>> = _feedItems

    private val _metaData = MutableStateFlow<FeedMeta?>(null)
    val metaData: StateFlow<FeedMeta?> = _metaData

    /**
     * A Channel created with no capacity is a rendezvous channel, so trySend only delivers when a
     * collector is waiting and the event is dropped otherwise.
     */
    private val _httpError = Channel<Boolean>()
    val httpError = _httpError.receiveAsFlow()

    private val _emptyError = Channel<Boolean>()
    val emptyError = _emptyError.receiveAsFlow()

    /**
     * A single instance is kept so that minus(loadingCard) in getNewsItems can remove exactly this
     * card; its retry asks again for the nextUrl held in the latest meta and does nothing while
     * that is null.
     */
    private val loadingCard = LoadingCard(isLoading = true, onRetryClick = {
        _metaData.value?.nextUrl?.let { url ->
            getNewsItems(url)
        }
    })

    /**
     * Same retry as the loading card, but drawn in its failed state; showErrorListElement puts it
     * in place of any LoadingCard.
     */
    private val errorCard = LoadingCard(isLoading = false, onRetryClick = {
        _metaData.value?.nextUrl?.let { url ->
            getNewsItems(url)
        }
    })

    /**
     * Both values persist across pages: mapNewsFeed overwrites them only when a page carries a new
     * title or header, and every city pulse card receives the value current at its creation.
     */
    var cpwTitle: String = ""
    var cpwHeader: String = ""

    /**
     * With forceLoad the request is a refresh: no loading card is shown, and the list and meta are
     * cleared only after a successful response, so a failed refresh keeps what is on screen.
     */
    fun getNewsItems(url: String, forceLoad: Boolean = false) {
        viewModelScope.launch {
            showLoadingListElement(forceLoad)
            val response = retryWithTimeouts {
                feedRepository.getNewsFeed(url)
            }
            when (response) {
                is ResultWrapper.Success -> {
                    if (forceLoad) {
                        _metaData.emit(null)
                        _feedItems.emit(emptyList())
                    }
                    // Mapping happens after the optional clear, so refreshed cards are built with
                    // the title and header of the new page.
                    val newItems = mapNewsFeed(response.value.data)

                    if (newItems.isNotEmpty()) {
                        clearHttpError()
                        _emptyError.trySend(false)
                        if (forceLoad) {
                            // The list was emptied a moment earlier, so this is just the new page;
                            // for a page of [C, D] the result is [C, D].
                            val itemsList = (_feedItems.value + newItems).toMutableList()
                            addSuggestion(itemsList)
                        } else {
                            // Appending drops the trailing loading or error card first, so [A, B,
                            // Loading] plus [C, D] becomes [A, B, C, D].
                            val itemsList =
                                (_feedItems.value.filter { it !is LoadingCard } +
                                        newItems).toMutableList()

                            addSuggestion(itemsList)
                        }
                    } else {
                        // An empty page after earlier content skips straight to the following page
                        // when there is one; otherwise it only removes the loading card. An empty
                        // page with nothing already shown, which includes any empty refresh,
                        // reports emptyError instead.
                        if (_feedItems.value.isNotEmpty()) {
                            response.value.meta?.nextUrl?.let {
                                getNewsItems(it)
                            } ?: _feedItems.emit(_feedItems.value.minus(loadingCard))
                        } else {
                            _emptyError.trySend(true)
                        }
                    }
                    // Meta is stored for empty pages too, so the retry cards and the next request
                    // use the latest page's nextUrl.
                    _metaData.emit(response.value.meta)
                }
                is ResultWrapper.GenericError, is ResultWrapper.NetworkError -> {
                    // A failed refresh with content on screen keeps that content and clears the
                    // HTTP error; a failed next page replaces the loading card with the error
                    // card; only a failure with nothing shown raises the full HTTP error.
                    when {
                        forceLoad && _feedItems.value.isNotEmpty() -> {
                            clearHttpError()
                        }
                        _feedItems.value.isNotEmpty() -> {
                            showErrorListElement()
                        }
                        else -> {
                            showHttpError()
                        }
                    }
                }
            }
        }
    }

    fun setDefaultPage(isDefault: Boolean) {
        isDefaultPage = isDefault
    }

    private suspend fun showErrorListElement() {
        // Filtering by type removes both the loading card and any earlier error card, so at most
        // one status card trails the list.
        _feedItems.emit(_feedItems.value.filter { it !is LoadingCard } + errorCard)
    }

    private fun clearHttpError() {
        _httpError.trySend(false)
    }

    private fun showHttpError() {
        _httpError.trySend(true)
    }

    private suspend fun showLoadingListElement(forceLoad: Boolean) {
        // A first load or a refresh has no list to append to, so no inline loading card is added.
        if (!forceLoad && _feedItems.value.isNotEmpty()) {
            _feedItems.emit(_feedItems.value.filter { it !is LoadingCard } + loadingCard)
        }
    }

    /**
     * Chooses the card from the item's type; each branch casts to the class that type is expected
     * to carry, and the cast throws if the item is of another class. Types with no card become
     * EmptyCard.
     */
    private fun returnViewTypeBasedOnItemType(feedItem: FeedItem): GroupieItem {
        return when (feedItem.type) {
            SOCIAL_SEPARATOR -> SocialSeparatorItem(feedItem as NewsItem)
            FOOTER -> FooterCard()
            COMMUNITY -> CommunityNewsCard(feedItem as CommunityItem, analyticsTrackerManager)
            EXTERNAL -> ExternalNewsCard(
                feedItem as NewsItem,
                analyticsTrackerManager
            )
            CALENDAR -> CalendarCard(feedItem as CalendarItem, analyticsTrackerManager)
            GROUP -> GroupCard(
                feedItem as GroupNewsItem,
                analyticsTrackerManager,
                dealsItemsProvider,
                okHttpClient
            )
            LOCAL_OFFERS_GROUP -> DealsCard(
                feedItem as DealsFeedItem,
                analyticsTrackerManager,
                dealsItemsProvider,
                okHttpClient
            )
            ADS -> {
                // Ads are chosen by provider string; any provider other than the two known ones
                // gives an EmptyCard.
                when ((feedItem as AdsItem).provider) {
                    "dfp" -> {
                        DFPBannerViewHolder(
                            feedItem,
                            analyticsTrackerManager,
                        )
                    }
                    "app_nexus" -> {
                        AppNexusBannerCard(
                            feedItem,
                            analyticsTrackerManager,
                        )
                    }
                    else -> {
                        EmptyCard()
                    }
                }
            }
            // Title and header are passed by value here, so a card keeps the ones current when its
            // page was mapped.
            CITY_PULSE_WIDGET -> CityPulseWidgetHeaderItem(
                feedItem as GroupNewsItem,
                analyticsTrackerManager,
                cpwTitle
            )
            ALERTS -> CityPulseWidgetWideCard(
                feedItem as CityPulseWidgetNode,
                cpwTitle,
                cpwHeader,
                analyticsTrackerManager
            )
            TRAFFIC_ALERT -> CityPulseWidgetWideTrafficAlertCard(
                feedItem as CityPulseWidgetNode,
                cpwTitle,
                cpwHeader,
                analyticsTrackerManager
            )
            CITY_PULSE_WIDGET_ROW -> CityPulseWidgetRowGroup(
                feedItem as CityPulseWidgetRow,
                cpwTitle,
                cpwHeader,
                analyticsTrackerManager
            )
            QUICK_LINKS -> QuickLinksGroupHeaderItem(feedItem as GroupNewsItem, analyticsTrackerManager)
            QUICK_LINK_GRID_ROW -> QuickLinksRowGroup(
                feedItem as QuickLinkGridRow,
                deepLinkNavigator,
                analyticsTrackerManager
            )
            QUICK_LINK -> QuickLinksWideCard(
                feedItem as QuickLinkItem,
                deepLinkNavigator,
                analyticsTrackerManager
            )
            else -> EmptyCard()
        }
    }

    /**
     * Used whenever an item has a view set, which takes priority over its type in mapNewsFeed; it
     * is also used to build the suggestion card in addSuggestion.
     */
    private fun returnViewTypeBasedOnItemView(feedItem: FeedItem): GroupieItem {
        return when (feedItem.view) {
            REGULAR -> RegularItem(
                feedItem as NewsItem,
                analyticsTrackerManager
            )
            FEATURED -> InternalCard(
                feedItem as NewsItem,
                analyticsTrackerManager
            )
            ONBOARDING_QUESTION -> SuggestionCard(
                feedItem as SuggestionItem,
                suggestionsHelper,
                analyticsTrackerManager
            ) {
                // Dismissing the suggestion card removes it from the helper and from the list.
                removeSuggestion()
            }
            else -> EmptyCard()
        }
    }

    /**
     * Extraction runs before mapping so cards of the same page already see its title and header.
     * CITY_PULSE items are dropped and produce no card, so [CITY_PULSE, x, y] maps to two cards.
     */
    private fun mapNewsFeed(data: List<FeedItem>): List<GroupieItem> {
        extractCityPulseName(data)
        extractCityPulseHeader(data)
        return data.filter { feedItem ->
            feedItem.type != CITY_PULSE
        }.map {
            when {
                it.view != null -> returnViewTypeBasedOnItemView(it)
                else -> returnViewTypeBasedOnItemType(it)
            }
        }
    }

    private fun extractCityPulseName(data: List<FeedItem>) {
        // Uses the first title item with a non-empty title; a page without one leaves the previous
        // title in place.
        data.filterIsInstance<CityPulseWidgetTitle>().find { cityPulseWidgetTitle ->
            cityPulseWidgetTitle.cityPulseWidgetTitle.isNotEmpty()
        }?.let {
            cpwTitle = it.cityPulseWidgetTitle
        }
    }

    private fun extractCityPulseHeader(data: List<FeedItem>) {
        // The header is the title of the first GroupNewsItem of type CITY_PULSE_WIDGET, which is
        // also the item mapped to CityPulseWidgetHeaderItem.
        data.filterIsInstance<GroupNewsItem>().find {
            it.type == CITY_PULSE_WIDGET
        }?.let {
            cpwHeader = it.title
        }
    }

    /**
     * Emits the final list for a page. On the default page with a pending suggestion, any existing
     * SuggestionCard is removed and a new one is inserted at its exact index, e.g. index 2 in [A,
     * B, C] gives [A, B, S, C]; the index must not exceed the list size or add throws. In any
     * other case the list is emitted unchanged.
     */
    private suspend fun addSuggestion(items: List<GroupieItem>) {
        val itemsWithoutSuggestion = items.filterNot { it is SuggestionCard }

        if (isDefaultPage) {
            suggestionsHelper.suggestion?.let { suggestion ->
                val suggestionViewType = returnViewTypeBasedOnItemView(suggestion)

                if (!itemsWithoutSuggestion.contains(suggestionViewType)) {
                    when (val position = suggestion.position) {
                        is SuggestionPosition.Exact -> {
                            itemsWithoutSuggestion.toMutableList().also {
                                it.add(position.position, suggestionViewType)
                                _feedItems.emit(it)
                            }
                        }
                    }
                    return
                }
            }
        }
        _feedItems.emit(items)
    }

    private fun removeSuggestion() {
        // Clearing the helper stops addSuggestion from inserting the card again when later pages
        // load.
        suggestionsHelper.suggestion = null

        viewModelScope.launch {
            _feedItems.emit(_feedItems.value.filterNot { it is SuggestionCard })
        }
    }
}
