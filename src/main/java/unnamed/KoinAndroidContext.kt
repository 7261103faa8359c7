package unnamed

import org.koin.core.scope.Scope
import android.content.Context

/**
 * 从当前 Scope 解析 Context 实例。
 * 若 Context 未注册则抛出异常
 * @return 一个 android Context 的实例
 * @see Context
 */
fun Scope.resolveContext(): Context = try {
    get(Context::class)
} catch (e: Exception) {
    // Any lookup failure becomes this message, and the original exception is not kept.
    throw ErrorMessageException("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.")
}
