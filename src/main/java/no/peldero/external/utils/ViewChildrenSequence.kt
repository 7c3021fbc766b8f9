package no.peldero.external.utils

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

/**
 * The direct children of a ViewGroup, in order; a view that is not a ViewGroup yields nothing.
 */
internal class ViewChildrenSequence(private val view: View) : Sequence<View> {
    override fun iterator(): Iterator<View> =
        (view as? ViewGroup)?.children?.iterator() ?: emptyList<View>().iterator()
}
