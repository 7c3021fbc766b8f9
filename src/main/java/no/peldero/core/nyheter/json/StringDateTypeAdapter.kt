/*
 * Converts Date to and from ISO-8601 text with milliseconds. It accepts offsets written as
 * "+01:00", "+0100" or "Z", and writes them as "+01:00".
 */
package no.peldero.core.nyheter.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.FieldPosition
import java.text.SimpleDateFormat
import java.util.Date

class StringDateTypeAdapter : TypeAdapter<Date>() {
    /**
     * A JSON null and any text that fails to parse both give null, because the catch swallows
     * every error.
     */
    override fun read(input: JsonReader?): Date? {
        return try {
            if (input?.peek() === JsonToken.NULL) {
                input.nextNull()
                return null
            }

            val str = input?.nextString()
            parser.parse(str)
        } catch (ignored: Throwable) {
            null
        }
    }

    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) {
            out.nullValue()
        } else
            out.value(parser.format(value))
    }

    companion object {
        val parser = object : SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ") {
            override fun parse(source: String?): Date {
                if (source == null) {
                    return super.parse(source)
                } else {
                    // For text ending in "+01:00", the index lands on the colon, which is removed
                    // to give "+0100". For text ending in ".000Z", it lands on a digit, so only
                    // the Z rule applies and "Z" becomes "+0000", the form the Z pattern letter
                    // parses.
                    val index = source.length - 3
                    val target = if (source[index] == ':') {
                        StringBuilder(source).removeRange(index, index + 1).toString()
                    } else {
                        source
                    }

                    val endsWithZ = source.endsWith("Z")
                    val replaced = if (endsWithZ) {
                        target.dropLast(1) + "+0000"
                    } else {
                        target
                    }
                    return super.parse(replaced)
                }
            }

            override fun format(date: Date, toAppendTo: StringBuffer, pos: FieldPosition): StringBuffer {
                val buffer = super.format(date, toAppendTo, pos)
                // The pattern's Z writes "+0100"; inserting before the last two characters gives
                // "+01:00", which parse accepts again.
                return buffer.insert(buffer.length - 2, ':')
            }
        }
    }
}
