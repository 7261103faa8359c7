/*
 * Keeps every added module in a set, hands each added list to the module manager for loading, and
 * starts all modules through the manager's registry.
 */
package unnamed

import org.koin.core.logger.EmptyLogger
import org.koin.core.logger.Logger

class ModuleHost {

  val moduleManager: ModuleManager = ModuleManager(this)

  init {
    // created only for its side effects on this host
    InstanceRegistry(this)
  }

  var logger: Logger = EmptyLogger()
  private val moduleSet: HashSet<Module> = hashSetOf()

  fun startModules() {
    moduleManager.registry().startAll()
  }

  fun addModules(
    modules: List<Module>,
    startImmediately: Boolean = false,
  ) {
    moduleSet.addAll(modules)
    moduleManager.loadModules(modules)

    // With the default false, the caller must call startModules separately.
    if(startImmediately) startModules()
  }

}
