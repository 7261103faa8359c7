/*
 * Builds a promo list screen in code with Anko: a RecyclerView of promos from
 * SpecialPromoViewModel, with a centred spinner, an offline panel and an empty panel stacked over
 * it. Each overlay starts hidden and is shown or hidden by its own LiveData from the same view
 * model. onViewCreated starts the load coroutine, whose results reach the screen only through
 * those observers. Tapping a row posts a NavigationEvent to a CarNavigatorViewModel taken from the
 * activity. trackPromoScreen sends analytics after each list emission and each error, and all
 * observers are bound to viewLifecycleOwner.
 */
package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.launch
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Builds its whole view tree in code, with no XML layout.
 */
class PromoMitsubishiFragment : BaseFragment() {

    companion object {
        /**
         * Takes no arguments, so the fragment needs no bundle to build.
         */
        fun newInstance(): BaseFragment =
                PromoMitsubishiFragment()
    }

    /**
     * Created on first use without locking, which suits this code because every use shown runs in
     * view creation or LiveData callbacks.
     */
    private val promoViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<SpecialPromoViewModel>() }
    /**
     * Koin's shared view model belongs to the host activity, so the navigation events set here
     * outlive this fragment's view.
     */
    private val actionViewModel by lazy(LazyThreadSafetyMode.NONE) { getSharedViewModel<CarNavigatorViewModel>() }

    /**
     * UI builds the Anko tree, and .view returns its root constraintLayout as the fragment's view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = UI {
        constraintLayout {

            // One adapter per view creation; the data observer and the click handler both capture
            // this same instance.
            var mAdapter = SpecialPromoAdapter()
            recyclerView {
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                mAdapter?.let {
                    adapter = mAdapter
                }
                // Each list emission first logs a successful screen view and then replaces the
                // adapter's rows, so a reload that emits again logs again.
                promoViewModel.promos.observe(this@PromoMitsubishiFragment.viewLifecycleOwner){
                    trackPromoScreen(true)
                    mAdapter.updateItems(it)
                }
                setPadding(dip(16),0,dip(16),0)
                // The tapped item goes into the bundle under the detail fragment's key, and its
                // promo_id is turned into a string and passed as the event's third argument.
                onItemClick { recyclerView, position, view ->

                    val b = bundleOf(SpecialPromoDetailFragment.dataKey to mAdapter.getItem(position))
                    Logger.log("cek data detail 1 = ${mAdapter.getItem(position)}")

                    actionViewModel.setNavigator(
                        NavigationEvent(
                            SpecialPromoDetailFragment.tag,
                            b,
                            mAdapter.getItem(position).promo_id.toString()
                        )
                    )

                }
            }.lparams(matchParent, matchParent)

            // The spinner follows the loading state. It starts hidden.
            progressBar {
                id = R.id.progressPromo
                hide()
                // true shows the spinner and false hides it, so the spinner's visibility always
                // matches the last emitted value.
                promoViewModel.loadingStateData.observe(this@PromoMitsubishiFragment.viewLifecycleOwner){
                    if(it){
                        show()
                    }else{
                        hide()
                    }
                }
            }.lparams {
                // Constraining all four sides to the parent centres the spinner over the list.
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
                startToStart = ConstraintSet.PARENT_ID
                endToEnd = ConstraintSet.PARENT_ID
            }

            // The offline panel is shown while promoViewModel.loading is true, which is a
            // different LiveData from the spinner's loadingStateData.
            constraintLayout {
                hide()
                promoViewModel.loading.observe(this@PromoMitsubishiFragment.viewLifecycleOwner){
                    if(it) show() else hide()
                }
                imageView {
                    // The title's constraints refer to this id, so it must be set for the chain to
                    // resolve.
                    id = R.id.imageOffline
                    setImageResource(R.drawable.noConnection)
                }.lparams(dip(160), dip(160)) {
                    topToTop = ConstraintSet.PARENT_ID
                    bottomToTop = R.id.textOfflineTitle
                    startToStart = ConstraintSet.PARENT_ID
                    endToEnd = ConstraintSet.PARENT_ID
                    // Image, title and message are linked top to bottom, and the packed chain
                    // style keeps the three together as one group centred in the panel.
                    verticalChainStyle = ConstraintSet.CHAIN_PACKED
                }
                textView {
                    id = R.id.textOfflineTitle
                    typeface = ResourcesCompat.getFont(context, R.font.regular)
                    textSize = 24f
                    gravity = Gravity.CENTER
                    text = "Oops"
                    primaryTextStyle()
                }.lparams {
                    topToBottom = R.id.imageOffline
                    topMargin = dip(8)
                    bottomToTop = R.id.textOfflineMessage
                    startToStart = ConstraintSet.PARENT_ID
                    endToEnd = ConstraintSet.PARENT_ID
                    verticalChainStyle = ConstraintSet.CHAIN_PACKED
                }
                textView {
                    id = R.id.textOfflineMessage
                    typeface = ResourcesCompat.getFont(context, R.font.regular)
                    textSize = 13f
                    gravity = Gravity.CENTER
                    text = "Tidak ada koneksi internet"
                }.lparams {
                    topToBottom = R.id.textOfflineTitle
                    startToStart = ConstraintSet.PARENT_ID
                    endToEnd = ConstraintSet.PARENT_ID
                    // Tying the message's bottom to the parent closes the chain that starts at the
                    // image's top.
                    bottomToBottom = ConstraintSet.PARENT_ID
                    verticalChainStyle = ConstraintSet.CHAIN_PACKED
                }
            }.lparams(matchParent, matchParent)


            constraintLayout {
                id = R.id.layoutEmpty
                hide()
                // promosEmpty alone drives this panel, so it can show alongside the list or the
                // offline panel if their LiveData also say so.
                promoViewModel.promosEmpty.observe(this@PromoMitsubishiFragment.viewLifecycleOwner){
                if(it) show() else hide()
                }
                imageView {
                    id = R.id.imageEmpty
                    setImageResource(R.drawable.emptyPromo)
                }.lparams(dimen(R.dimen.emptyImageSize), dimen(R.dimen.emptyImageSize)) {
                    startToStart = ConstraintSet.PARENT_ID
                    endToEnd = ConstraintSet.PARENT_ID

                }
                textView {
                    id = R.id.textEmpty
                    typeface = ResourcesCompat.getFont(context, R.font.regular)
                    primaryTextStyle()
                    textSize = 14f
                    gravity = Gravity.CENTER
                    textColor = R.color.emptyText
                }.lparams(matchConstraint){
                    topToBottom = R.id.imageEmpty
                    startToStart = ConstraintSet.PARENT_ID
                    endToEnd = ConstraintSet.PARENT_ID
                }
            }.lparams(matchConstraint) {
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
                startToStart = ConstraintSet.PARENT_ID
                endToEnd = ConstraintSet.PARENT_ID
            }

        }
    }.view

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs the load in a coroutine started through the fragment's context from BaseFragment;
        // this call does not return the results, the observers in onCreateView get them.
        launch {
            promoViewModel.SpecialPromoLoadCoroutine()
        }
       // Each failure value is passed unchanged to BaseFragment's handleFailure.
       promoViewModel.failure.observe(viewLifecycleOwner) { result ->
            handleFailure(result)
        }
        // The error's value is ignored; any emission logs the screen view as unsuccessful.
        promoViewModel.error.observe(viewLifecycleOwner) {
            trackPromoScreen(false)
        }
    }

    /**
     * Does nothing beyond the superclass call; the observers stop on their own through
     * viewLifecycleOwner.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Sends two events per call; only the first carries isSuccess, and the second carries the user
     * id instead.
     */
    private fun trackPromoScreen(isSuccess: Boolean){

        setMoengageLogEvent("Special Promo Mitsubishi"){
            add("current_page" to "Special Promo")
            add("success_status" to isSuccess)
        }

        setTdLogEvent("t107013_mymitsubishiapp_specialpromo"){
            add("current_page" to "specialpromomitsubishi")
            add("special_promo_name" to "Special Promo")
            // The user id is read from Cache at each call, so it reflects whoever is signed in
            // when the event fires.
            add("user_id" to Cache.getUserId())
        }
    }


}
