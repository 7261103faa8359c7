package unnamed

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import id.co.sellara.mitsubishimotors.features.sparepart.SparePartContainerActivity
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout

/*
 * The names the spare-part catalogue's screens call, joined to the classes and helpers that do the work under other
 * names.
 */

/** The "filter by car" dialog of the catalogue's menu: the recommendations by car. */
typealias CarFilterDialogFragment = FilterRecomendationDialog

/** The "filter by item" dialog of the catalogue's menu: the part categories. */
typealias SparePartFilterDialogFragment = FilterCategoryDialog

/** The container built by code ([Tracker]) made the activity's content view. */
typealias TrackerBinder = UiComponentBinder

/**
 * The spare-part container's view: the screen's bar, which carries the catalogue's menu (the car and part filters), over
 * one frame ([R.id.main_container]) holding the catalogue list; the list adds each part's detail page over itself in
 * the same frame.
 */
class Tracker : UiComponent<SparePartContainerActivity> {
    override fun createView(scope: Scope<SparePartContainerActivity>): View = with(scope) {
        verticalLayout {
            owner.setSupportActionBar(toolbar { title = "Spare Part" })
            frameLayout {
                id = R.id.main_container
                owner.supportFragmentManager.beginTransaction()
                    .replace(R.id.main_container, SparePartFragment.createFragment(), SparePartFragment.TAG)
                    .commit()
            }.lparams(matchParent, 0, 1f)
        }
    }
}

/** The primary text style of the catalogue's dialogs. */
fun TextView.stylePrimaryText() = applyPrimaryTextStyle()

/** Bold text in the view's own typeface. */
fun TextView.bold() = setTypeface(typeface, Typeface.BOLD)

/** A text colour from a colour resource. */
fun ViewColors.setTextColor(view: TextView, colorRes: Int) = setTextColorResource(view, colorRes)

/** An analytics attribute written `"key" dataof value`. */
fun EventAttributes.add(attribute: Pair2<String, Any?>) = add(attribute.first to attribute.second)
