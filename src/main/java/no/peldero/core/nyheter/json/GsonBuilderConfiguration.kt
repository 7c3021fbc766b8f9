/*
 * Holds one shared Gson that maps reflectively read fields to snake_case keys, such as
 * pushNotificationId to push_notification_id. It adds custom handling for personalization items,
 * dates, city pulse types and push payloads.
 */
package no.peldero.core.nyheter.json

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date
import no.peldero.core.citypulse.dto.CityPulseItemType
import no.peldero.core.nyheter.pojo.PersonalizationItem
import no.peldero.core.push.model.PushItem
import no.peldero.core.push.model.PushItemType

object GsonBuilderConfiguration {

    /**
     * JvmStatic lets Java callers read this as a static member; Date values go through
     * TimestampDateTypeAdapter.
     */
    @JvmStatic
    val instance: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapter(PersonalizationItem::class.java, PersonalizationItemAdapter())
        .registerTypeAdapter(Date::class.java, TimestampDateTypeAdapter())
        .registerTypeAdapter(CityPulseItemType::class.java, CityPulseItemTypeDeserializer())
        .registerTypeAdapter(PushItemType::class.java, PushItemTypeDeserializer())
        .registerTypeAdapter(PushItem::class.java, PushItemDeserializer())
        .create()
}
