package no.peldero.core.nyheter.pojo

/**
 * One offer of a deals widget stream. widgetName is set by the card from the widget's settings.
 */
data class DealsPromotion(
    val id: Long = 0,
    val link: String = "",
    var widgetName: String? = null,
    val customer: Customer = Customer(),
    val message: String? = null,
    val description: String? = null,
    val image: String? = null
) : FeedItem() {

    data class Customer(val name: String = "")
}
