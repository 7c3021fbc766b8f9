/*
 * Describes one widget node read from JSON, with the JSON key names set by SerializedName, and
 * exposes a display title taken from its menu item. Equality and hashing start from the
 * CityPulseWidgetTitle base and then add the node's own fields, skipping the same two fields in
 * both, so nodes that compare equal also hash alike.
 */
package no.peldero.core.cityPulseWidget

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import no.peldero.core.nyheter.pojo.SideMenuItem

data class CityPulseWidgetNode(
    val id: Long,
    val uuid: String,
    val icon: String?,
    val title: String?,
    @SerializedName("message_tags") val messageTags: JsonArray,
    @SerializedName("menu_item") val menuItem: SideMenuItem?,
    val message: String?,
    val value: Long?,
    @SerializedName("value_measurement") val valueMeasurement: String?,
    @SerializedName("location_description") val locationDescriptor: String?
) : CityPulseWidgetTitle() {

    /**
     * Empty when menuItem is null or its name is null, so callers always get a non-null string.
     */
    override val cityPulseWidgetTitle: String get() = menuItem?.name.orEmpty()

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    // messageTags and locationDescriptor take no part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as CityPulseWidgetNode

        // id is compared first, but nodes with the same id and a different uuid or text still
        // differ.
        if (id != other.id) return false
        if (uuid != other.uuid) return false
        if (icon != other.icon) return false
        if (title != other.title) return false
        if (menuItem != other.menuItem) return false
        if (message != other.message) return false
        if (value != other.value) return false
        if (valueMeasurement != other.valueMeasurement) return false

        return true
    }

    /**
     * Mirrors equals field by field; adding a field to one method without the other would let
     * equal nodes hash differently.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + uuid.hashCode()
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (menuItem?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + (valueMeasurement?.hashCode() ?: 0)
        return result
    }
}
