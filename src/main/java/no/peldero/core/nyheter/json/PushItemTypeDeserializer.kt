/*
 * Maps a push type given as a bare JSON string to PushItemType via fromValue, unlike the city
 * pulse variant, which expects an object with a "type" member.
 */
package no.peldero.core.nyheter.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import no.peldero.core.push.model.PushItemType

class PushItemTypeDeserializer : JsonDeserializer<PushItemType> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): PushItemType? {

        val pushItemTypeString = json.asString

        return PushItemType.fromValue(pushItemTypeString)
    }
}
