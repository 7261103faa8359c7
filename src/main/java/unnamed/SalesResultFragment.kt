/*
 * Shows a sales result screen for a parcelable Qrcode passed in the arguments under ARG_DATA_ID.
 * The done button finishes the host activity. The share button first requires the GPS provider,
 * then shares the Qrcode's share_text, adding a maps link from the last known location when one
 * exists. Views are found through a lazily filled id cache that onDestroyView empties, so a
 * recreated view never returns stale references.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.sales.model.SalesSubmitResultModel
import io.nlopez.smartlocation.SmartLocation

class SalesResultFragment : BaseFragment() {

    companion object {

        val TAG: String = SalesResultFragment::class.java.name
        /**
         * Resolves to "unnamed.SalesResultFragment-dataid", since TAG is the fully qualified class
         * name.
         */
        val ARG_DATA_ID: String =  "$TAG-dataid"
        val dataIdKey: String get() = ARG_DATA_ID
        val tag: String get() = TAG

        /**
         * The bundle should hold the Qrcode under ARG_DATA_ID; without it the share button shares
         * nothing.
         */
        fun newInstance(bundle: Bundle) : BaseFragment {
            val fragment = SalesResultFragment()
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sales_result, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Fires on every resume, including the return from the location settings screen, so
        // "Finish" is sent each time.
        sendResult("Finish")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val intentExtraParcel = arguments?.getParcelable<Parcelable>(ARG_DATA_ID)
        // A missing argument yields null; a parcelable of another type makes this cast throw.
        val qrcode = intentExtraParcel as SalesSubmitResultModel.Qrcode?

        val salesDoneButton : Button = findViewCached(R.id.sales_done) as Button
        salesDoneButton.setOnClickListener(object: ClickThrottleListener(){
            override fun onThrottledClick(view: View?) {
                activity?.finish()
            }

        })
        val salesShareButton : Button = findViewCached(R.id.sales_share) as Button

        salesShareButton.setOnClickListener(object: ClickThrottleListener(){
            override fun onThrottledClick(view: View?) {
                // If GPS is off, this block is dropped rather than queued, so the user must tap
                // share again after enabling it.
                requireGpsEnabled {
                    val loc = SmartLocation.with(context).location().lastLocation
                    // A null loc leaves both coordinates null, so the text is shared without a
                    // link.
                    val loc1 = loc?.latitude
                    val loc2 = loc?.longitude
                    // With no last known fix, no map link is added to the shared text.
                    val mapsURI = if (loc1 != null && loc2 != null) "http://maps.google.com/maps?saddr=" + loc1 + "," + loc2 else null


                    val shareText = qrcode?.share_text

                    shareText?.let {
                        NavigationHelper.shareText(funRef = this@SalesResultFragment,
                            shareText = if (mapsURI != null) "$it. $mapsURI" else it)
                    }

                }
            }
        })


    }

    fun requireGpsEnabled(onEnabled:(() -> Unit)?){
        val locManager : LocationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertDialog(requireActivity()){
                setMessage("Your GPS seems to be disabled, do you want to enable it?")
                // The yes label opens the system location settings; the no label only dismisses
                // the dialog.
                setNegativeButton(android.R.string.yes) {
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                setPositiveButton(android.R.string.no) { dlg ->
                    dlg.dismiss()
                }
            }.show()
        }
        else{
            onEnabled?.invoke()
        }
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun clearViews() {
        viewCache.clear()
    }

    // Looks the view up in the fragment's root view once and caches it by id
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if(view == null) {
            // This is null before the view exists or after it is destroyed; nulls are not cached,
            // so later calls retry the lookup.
            view = this.view?.findViewById(id)
            if(view != null) {
                viewCache.put(id, view)
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

}
