package unnamed

// Kotlin's own types under the names the mirrored library code gives them.
typealias BaseFunction<R> = Function<R>
typealias Keyed = kotlin.reflect.KClassifier
typealias TypeInfo = kotlin.reflect.KType
typealias MemberVisibility = kotlin.reflect.KVisibility
