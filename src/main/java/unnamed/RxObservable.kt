package unnamed

/** The RxJava 1 observable that the chat SDK and the Qiscus data source return. */
typealias RxObservable<T> = rx.Observable<T>
