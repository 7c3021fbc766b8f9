package no.peldero.core.nyheter.pojo

/**
 * A local offers widget in a feed ("deals_widget"); host is the base URL of the deals service.
 */
data class DealsFeedItem(
    val widgetId: Long = 0,
    val host: String = ""
) : FeedItem()
