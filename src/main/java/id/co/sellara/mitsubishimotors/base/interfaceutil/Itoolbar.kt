package id.co.sellara.mitsubishimotors.base.interfaceutil

/** The toolbar host under the package some fragments import it from. */
typealias Itoolbar = unnamed.ToolbarHost
