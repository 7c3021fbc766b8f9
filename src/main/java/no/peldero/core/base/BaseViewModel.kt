package no.peldero.core.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * A ViewModel whose own scope runs on [dispatcher]. A failing child does not cancel the others,
 * and everything still running is cancelled when the ViewModel is cleared.
 */
abstract class BaseViewModel(dispatcher: CoroutineDispatcher) : ViewModel(), CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + dispatcher

    override fun onCleared() {
        cancel()
        super.onCleared()
    }
}
