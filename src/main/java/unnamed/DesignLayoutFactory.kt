package unnamed

import android.content.Context
import org.jetbrains.anko.design._TabLayout

object DesignLayoutFactory : (Context) -> _TabLayout {
    /**
     * Stateless singleton. Each call returns a new _TabLayout.
     */
    override fun invoke(ctx: Context): _TabLayout = _TabLayout(ctx)
}
