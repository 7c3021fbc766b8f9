/*
 * Turns a missing member and a JSON null alike into Kotlin null.
 */
@file:JvmName("PushItemDeserializerKt")

package no.peldero.core.nyheter.json

import com.google.gson.JsonElement

fun JsonElement?.asStringOrNull(): String? {
    return this?.let { if (it.isJsonNull) null else it.asString }
}
