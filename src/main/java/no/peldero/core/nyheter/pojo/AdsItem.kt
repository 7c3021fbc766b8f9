package no.peldero.core.nyheter.pojo

/**
 * An ad slot ("ads"). provider "dfp" uses unitId with sizes and size; "app_nexus" uses memberId,
 * inventoryCode, sizes and keywords.
 */
data class AdsItem(
    val provider: String? = null,
    val keywords: Map<String, String> = emptyMap(),
    val sizes: List<Size> = emptyList(),
    val size: Size? = null,
    val memberId: Int? = null,
    val inventoryCode: String? = null,
    val unitId: String = ""
) : FeedItem() {

    data class Size(val width: Int, val height: Int)
}
