/*
 * Builds a PushItem from a push payload object, reading each member by its snake_case key, and
 * absent or JSON-null members become null. The type goes through the context, so the registered
 * PushItemTypeDeserializer handles it. menu_item and deep_link arrive as strings that hold JSON,
 * so they are parsed again and then deserialized into SideMenuItem and DeepLink through the same
 * context.
 */
package no.peldero.core.nyheter.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.lang.reflect.Type
import no.peldero.core.deepLink.DeepLink
import no.peldero.core.nyheter.pojo.SideMenuItem
import no.peldero.core.push.model.PushItem
import no.peldero.core.push.model.PushItemType

class PushItemDeserializer : JsonDeserializer<PushItem> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): PushItem {
        val pushItemJson = json.asJsonObject

        val message = pushItemJson["message"].asStringOrNull()
        val type =
            context.deserialize<PushItemType>(pushItemJson["type"], PushItemType::class.java)
        val url = pushItemJson["url"].asStringOrNull()
        val title = pushItemJson["title"].asStringOrNull()
        val menuItem =
            parseSideMenuItem(context, pushItemJson["menu_item"].asStringOrNull())
        val deepLink =
            parseDeepLink(context, pushItemJson["deep_link"].asStringOrNull())
        val pushNotificationId = pushItemJson["push_notification_id"].asStringOrNull()

        return PushItem(message, type, url, title, menuItem, deepLink, pushNotificationId)
    }

    /**
     * The string is parsed as JSON text and must hold an object; otherwise parsing or asJsonObject
     * throws and the whole push item fails.
     */
    private fun parseSideMenuItem(
        context: JsonDeserializationContext,
        sideMenuStringObject: String?
    ): SideMenuItem? {
        val jsonParser = JsonParser()
        if (sideMenuStringObject == null)
            return null
        return context.deserialize<SideMenuItem>(jsonParser.parse(sideMenuStringObject).asJsonObject, SideMenuItem::class.java)
    }

    /**
     * Same two-step handling as parseSideMenuItem, producing a DeepLink or null.
     */
    private fun parseDeepLink(
        context: JsonDeserializationContext,
        deepLinkStringObject: String?
    ): DeepLink? {
        val jsonParser = JsonParser()
        if (deepLinkStringObject == null)
            return null
        return context.deserialize<DeepLink>(jsonParser.parse(deepLinkStringObject).asJsonObject, DeepLink::class.java)
    }
}
