/*
 * Reads the Java module name of a continuation's class through reflection, so the code still runs
 * where java.lang.Module does not exist. The reflective methods are looked up once and cached. If
 * any lookup step throws, the shared fallback is cached instead, and every later call returns null
 * without retrying.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.lang.reflect.Method

internal object ModuleNameResolver {

    private class ModuleLookup(
        val getModuleMethod: Method?,
        val getDescriptorMethod: Method?,
        val nameMethod: Method?
    )

    /**
     * Null until the first getModuleName call. After that it holds either the working lookup or
     * fallbackLookup.
     */
    private var cachedLookup: ModuleLookup? = null

    private val fallbackLookup = ModuleLookup(
        getModuleMethod = null,
        getDescriptorMethod = null,
        nameMethod = null
    )

    /**
     * The Module and ModuleDescriptor classes are loaded through the continuation class's own
     * class loader.
     */
    private fun buildLookup(target: BaseContinuation): ModuleLookup {
        return try {
            val clazz = target.javaClass
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")
            val moduleClass = clazz.classLoader.loadClass("java.lang.Module")
            val getDescriptorMethod = moduleClass.getDeclaredMethod("getDescriptor")
            val moduleDescriptorClass = clazz.classLoader.loadClass("java.lang.module.ModuleDescriptor")
            val nameMethod = moduleDescriptorClass.getDeclaredMethod("name")

            ModuleLookup(getModuleMethod, getDescriptorMethod, nameMethod).also {
                cachedLookup = it
            }
        } catch (_: Exception) {
            fallbackLookup.also { cachedLookup = it }
        }
    }

    fun getModuleName(continuation: BaseContinuation): String? {
        val lookup = cachedLookup ?: buildLookup(continuation)
        // An identity check against the fallback marks a failed lookup. A class in an unnamed
        // module has a null descriptor, so it also ends in null.
        return if (lookup === fallbackLookup) {
            null
        } else {
            // The module is read from the continuation's class, not from the continuation object.
            val module = lookup.getModuleMethod?.invoke(continuation.javaClass) ?: return null
            val descriptor = lookup.getDescriptorMethod?.invoke(module) ?: return null
            lookup.nameMethod?.invoke(descriptor) as? String
        }
    }
}
