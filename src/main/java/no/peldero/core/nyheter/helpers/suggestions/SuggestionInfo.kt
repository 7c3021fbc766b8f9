/*
 * Holds the title, description and button labels of a suggestion, plus a callback for each button
 * that receives a View.
 */
package no.peldero.core.nyheter.helpers.suggestions

import android.view.View

data class SuggestionInfo(
        val title: String,
        val description: String,
        val positiveButton: String,
        val negativeButton: String,
        val positiveCallback: ((view: View) -> Unit),
        val negativeCallback: ((view: View) -> Unit)
)
