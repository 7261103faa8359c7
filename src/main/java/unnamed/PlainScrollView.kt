/*
 * Open ScrollView subclass with only a Context constructor, so it can be built in code and
 * extended.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ScrollView

@SuppressLint("ViewConstructor")
open class PlainScrollView(ctx: Context) : ScrollView(ctx)
