/*
 * Stages of the topic list that stateLiveData publishes.
 */
package no.peldero.core.nyheter.ui.personalization

sealed class State {
    data class Data(val items: List<Item>) : State()
    object Progress : State()
    object Error : State()
}
