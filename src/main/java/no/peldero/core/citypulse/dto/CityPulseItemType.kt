package no.peldero.core.citypulse.dto

/**
 * Kind of a city pulse card. value is the backend's name; it matches the FeedItemType names of the
 * widget nodes when case is ignored.
 */
enum class CityPulseItemType(val value: String) {
    WaterTemperature("water_temperature"),
    SnowPlow("snowplow"),
    Text("text"),
    SeaLevel("sea_level"),
    SkiTrack("ski_track"),
    TrafficMessages("traffic_messages");

    companion object {
        /**
         * Throws NoSuchElementException for a value no constant has.
         */
        fun fromValue(value: String): CityPulseItemType = values().first { it.value == value }
    }
}
