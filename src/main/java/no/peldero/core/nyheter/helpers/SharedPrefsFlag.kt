package no.peldero.core.nyheter.helpers

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A Boolean property stored in the given preferences under the property's name; true until set (tracking stays on until turned off).
 */
class SharedPrefsFlag(private val preferences: SharedPreferences) : ReadWriteProperty<Any, Boolean> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean =
        preferences.getBoolean(property.name, true)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) =
        preferences.edit().putBoolean(property.name, value).apply()
}
