package unnamed

import android.content.Context
import com.google.android.material.appbar.AppBarLayout

open class AppBarView(ctx: Context) : AppBarLayout(ctx)
