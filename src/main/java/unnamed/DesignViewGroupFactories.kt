/*
 * Gathers the four view factory singletons under one object as plain function values, so callers
 * can pass a builder around; each one returns a new view per Context.
 */
package unnamed

import android.content.Context
import org.jetbrains.anko.design._TabLayout

object DesignViewGroupFactories {
    val appBarFactory: (Context) -> AppBarView = AppBarFactory
    val collapsingToolbarFactory: (Context) -> CollapsingToolbarView = CollapsingToolbarFactory
    val coordinatorLayoutFactory: (Context) -> LinkedCoordinatorLayout = CoordinatorLayoutFactory
    val designLayoutFactory: (Context) -> _TabLayout = DesignLayoutFactory
}
