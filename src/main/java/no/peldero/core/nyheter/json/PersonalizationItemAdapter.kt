/*
 * Reads and writes PersonalizationItem as a JSON object holding an id and a title, and accepts
 * alternate key names when reading.
 */
package no.peldero.core.nyheter.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import no.peldero.core.nyheter.pojo.PersonalizationItem

class PersonalizationItemAdapter : TypeAdapter<PersonalizationItem>() {

    override fun write(out: JsonWriter?, value: PersonalizationItem?) {
        out?.beginObject()
        out?.name("id")
        out?.value(value?.id)
        out?.name("title")
        out?.value(value?.title)
        out?.endObject()
    }

    override fun read(input: JsonReader?): PersonalizationItem? {
        if (input == null) {
            return null
        }

        input.beginObject()

        // "remote_id" takes precedence over "id"
        var readId = true

        val item = PersonalizationItem()

        // Because readId is cleared once remote_id is read, key order doesn't matter:
        // {"id":1,"remote_id":9} and {"remote_id":9,"id":1} both give id 9. If both title and name
        // appear, the later one wins.
        while (input.hasNext()) {
            var isParsed = true

            when (input.nextName()) {
                "id" -> if (readId) item.id = input.nextLong() else input.skipValue()
                "remote_id" -> {
                    item.id = input.nextLong()
                    readId = false
                }
                "title", "name" -> item.title = input.nextString()
                else -> isParsed = false
            }

            // The value of an unknown key must be skipped so that the next nextName call lands on
            // a name.
            if (!isParsed) {
                input.skipValue()
            }
        }

        input.endObject()

        return item
    }
}
