/*
 * Builds explicit intents for a component class given as a reified type parameter, optionally
 * packing key-value pairs into extras. The flag helpers return the same Intent so calls chain,
 * e.g. intentOf<X>().newTask().clearTask().
 */
package no.peldero.external.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf

inline fun <reified Component : Any> Context.intentOf(): Intent {
    return Intent(this, Component::class.java)
}

inline fun <reified Component : Any> Context.intentOf(
    vararg params: Pair<String, Any?>
): Intent {
    // bundleOf throws IllegalArgumentException for a value type a Bundle cannot hold.
    return Intent(this, Component::class.java).let { intent ->
        intent.putExtras(bundleOf(*params))

        intent
    }
}

inline fun <reified Component : Any> Activity.startActivity() {
    startActivity(Intent(this, Component::class.java))
}

inline fun <reified Component : Any> Activity.startActivity(
    vararg params: Pair<String, Any?>
) {
    startActivity(Intent(this, Component::class.java).apply {
        putExtras(bundleOf(*params))
    })
}

/**
 * FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
 */
fun Intent.clearTask() = apply {
    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
}

fun Intent.clearTop() = apply {
    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
}

fun Intent.newTask() = apply {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
