/*
 * Converts a Bundle into a PushItem by copying its entries into a string map and binding that map
 * to PushItem through a Gson JSON tree.
 */
package no.peldero.core.push

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import no.peldero.core.push.model.PushItem

internal fun Bundle?.transformToPushItem(gson: Gson): PushItem? {
    if (this == null) return null

    val jsonElement: JsonElement = gson.toJsonTree(toMap())
    return try {
        gson.fromJson(jsonElement, PushItem::class.java)
    } catch (exception: JsonSyntaxException) {
        // A tree that does not fit PushItem yields null instead of throwing.
        null
    }
}
/**
 * Values that are not strings become null, since getString returns null for other types.
 */
private fun Bundle.toMap(): Map<String, String?> =
        keySet().map { key -> key to getString(key) }.toMap()
