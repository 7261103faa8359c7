// Stand-in for Anko's recyclerview-v7 builder (org.jetbrains.anko.recyclerview.v7, not served).
package org.jetbrains.anko.recyclerview.v7

import android.view.ViewManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.custom.ankoView

/**
 * Init gets a plain RecyclerView here, not Anko's _RecyclerView with its lparams helpers.
 */
inline fun ViewManager.recyclerView(init: (@AnkoViewDslMarker RecyclerView).() -> Unit = {}): RecyclerView =
    ankoView(::RecyclerView, 0, init)
