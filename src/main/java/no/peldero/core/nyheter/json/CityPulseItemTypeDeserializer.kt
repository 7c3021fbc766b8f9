/*
 * Converts a JSON object's "type" member into CityPulseItemType via fromValue; input that is not
 * an object, or that lacks "type", makes the call throw instead of yielding a value.
 */
package no.peldero.core.nyheter.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import no.peldero.core.citypulse.dto.CityPulseItemType

class CityPulseItemTypeDeserializer : JsonDeserializer<CityPulseItemType> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): CityPulseItemType {
        val typeString = json.asJsonObject["type"].asString
        return CityPulseItemType.fromValue(typeString)
    }
}
