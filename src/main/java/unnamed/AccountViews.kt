package unnamed

import android.view.ViewManager
import id.co.sellara.mitsubishimotors.base.view.CircleImageView
import id.co.sellara.mitsubishimotors.base.view.LoadingButton
import org.jetbrains.anko.custom.ankoView

// The profile and Ponta forms' own views in the Anko layout DSL.

inline fun ViewManager.loadingButtonPrimary(init: LoadingButton.() -> Unit): LoadingButton =
    ankoView({ LoadingButton(it) }, theme = 0, init = init)

inline fun ViewManager.circleImageView(init: CircleImageView.() -> Unit): CircleImageView =
    ankoView({ CircleImageView(it) }, theme = 0, init = init)
