package no.peldero.core.nyheter.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.Date

/**
 * Dates as Unix timestamps in whole seconds, e.g. 1700000000. Fields holding ISO strings use
 * StringDateTypeAdapter through @JsonAdapter instead.
 */
class TimestampDateTypeAdapter : TypeAdapter<Date>() {

    override fun read(input: JsonReader): Date? {
        if (input.peek() == JsonToken.NULL) {
            input.nextNull()
            return null
        }
        return Date(input.nextLong() * 1000)
    }

    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value.time / 1000)
        }
    }
}
