package unnamed

import android.content.Context

object DesignLayoutFactory : (Context) -> DesignLayoutView {
    /**
     * Stateless singleton. Each call returns a new DesignLayoutView.
     */
    override fun invoke(ctx: Context): DesignLayoutView = DesignLayoutView(ctx)
}
