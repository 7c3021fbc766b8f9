/*
 * Multicasts posted events to current subscribers through a PublishSubject wrapped so that onNext
 * calls are serialized; subscribers see only events posted after they subscribe.
 */
package no.peldero.core.nyheter.bus

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

/**
 * Allows for central communication bus.
 */
@Deprecated("get rid of EventBus")
open class RxEventBus<T> {

    private val bus: SerializedSubject<T, T> = SerializedSubject(PublishSubject.create())

    val busObservable: Observable<T> get() = bus

    fun post(event: T) {
        bus.onNext(event)
    }
}
