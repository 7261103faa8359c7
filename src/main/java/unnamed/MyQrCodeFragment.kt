/*
 * Shows a profile QR code screen built in code with Anko's constraint layout. A profile picture
 * overlaps the top edge of a card, and the name, point text and QR image sit below it inside the
 * card. onCreateView builds the views, observes the shared view model's profileData to fill them
 * through bindProfile, and launches getProfile. onViewCreated posts two screen-view analytics
 * events. onAction opens a login deep link and finishes the host activity.
 */
package unnamed

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.base.view.CircleImageView
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import kotlinx.coroutines.launch
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MyQrCodeFragment : BaseVmFragment<QrCodeViewModel>() {

    /**
     * Obtained with Koin's sharedViewModel, so the instance belongs to the host activity and is
     * shared with other fragments there. The viewModel override returns this instance.
     */
    private val qrCodeViewModel: QrCodeViewModel by sharedViewModel()

    companion object {
        fun newInstance(): Fragment = MyQrCodeFragment()
    }

    /**
     * Opens the login deep link first and then finishes the hosting activity, if there is one, so
     * this screen is not left behind it.
     */
    override fun onAction() {
        NavigationHelper.openUrl(
            context = this,
            url = "exampleapp://login",
            withAnimation = true
        )
        activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return UI {
            constraintLayout {
                backgroundColorResource = R.color.background
                layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)
                // The card fills the parent minus fixed margins: 62dp on each side and 100dp at
                // the top and bottom. The picture and QR image anchor to it.
                val qrCard = view {
                    id = R.id.qrCard
                    backgroundDrawable = onImage(borderColor = R.color.qrCard, isFilled = true)
                }.lparams(matchConstraint, matchConstraint) {
                    topToTop = PARENT_ID
                    bottomToBottom = PARENT_ID
                    startToStart = PARENT_ID
                    endToEnd = PARENT_ID
                    leftMargin = dip(62)
                    rightMargin = dip(62)
                    topMargin = dip(100)
                    bottomMargin = dip(100)
                }
                // Both the top and the bottom of the picture are constrained to the card's top
                // edge. This centres the 72dp picture on that edge, so about 36dp sits above the
                // card.
                val profilpic = circularImageView {
                    id = R.id.profilePicture
                    borderWidth = dip(3)
                    borderColor = Color.WHITE
                }.lparams(dip(72), dip(72)) {
                    bottomToTop = qrCard.id
                    topToTop = qrCard.id
                    startToStart = PARENT_ID
                    endToEnd = PARENT_ID
                }

                val nama = textView {
                    typeface = ResourcesCompat.getFont(context, R.font.primary)
                    id = R.id.name
                    textSize = 22F
                    primaryTextStyle()
                    titleTextStyle()
                }.lparams(wrapContent, wrapContent) {
                    topToBottom = profilpic.id
                    topMargin = dip(6)
                    startToStart = PARENT_ID
                    endToEnd = PARENT_ID
                }

                val mPoint = textView {
                    typeface = ResourcesCompat.getFont(context, R.font.primary)
                    id = R.id.point
                    textSize = 14F
                    primaryTextStyle()
                    hide()
                    textColorResource = R.color.pointText
                }.lparams(wrapContent, wrapContent) {
                    topToBottom = nama.id
                    topMargin = dip(2)
                    startToStart = PARENT_ID
                    endToEnd = PARENT_ID
                }
                // With matchConstraint on both axes, the QR image takes the space between the
                // point text and the card's bottom. It is inset 28dp below the text, 42dp at the
                // bottom and 42dp on each side.
                val myQrCode = imageView {
                    id = R.id.qrCode
                }.lparams(matchConstraint, matchConstraint) {
                    topToBottom = mPoint.id
                    startToStart = qrCard.id
                    endToEnd = qrCard.id
                    bottomToBottom = qrCard.id

                    topMargin = dip(28)
                    bottomMargin = dip(42)
                    marginStart = dip(42)
                    marginEnd = dip(42)
                }

                // Observing with viewLifecycleOwner removes the observer when the view is
                // destroyed, so a recreated view gets a fresh observer bound to its new views.
                viewModel.profileData.observe(viewLifecycleOwner, Observer {
                    bindProfile(nama, mPoint, this@constraintLayout, myQrCode, profilpic, it)
                })

                // Starts a profile request every time the view is created.
                this@MyQrCodeFragment.launch {
                    viewModel.getProfile()
                }
            }
        }.view

    }

    private fun bindProfile(
        nama: TextView,
        mPoint: TextView,
        constraintLayout: _ConstraintLayout,
        myQrCode: ImageView,
        profilpic: CircleImageView,
        data: ProfileModel.Data
    ) {

        // A null or empty photo leaves the picture view as it is.
        if(!data.photo.isNullOrEmpty()){
            profilpic.loadImage(data.photo)
        }
        nama.text = data.fullname
        // A null or empty point value shows "0 Point". Otherwise, for example, "120" becomes "120
        // Point".
        mPoint.text = if(data.ponta_point.isNullOrEmpty()) "0 Point"
        else data.ponta_point +" Point"
        // Glide.with on a view ties the load to the lifecycle of the fragment or activity holding
        // that view. The background_black drawable shows until the QR image loads.
        val gilde = Glide.with(constraintLayout)
        gilde.load(data.qrcode_image).apply(RequestOptions().placeholder(R.drawable.background_black))
            .into(myQrCode)

    }

    override val viewModel: QrCodeViewModel
        get() = qrCodeViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posting delays the analytics events until the view is attached and the message queue
        // reaches them.
        view.post { refreshScreen() }
    }

    /**
     * Includes the user id read from CachePrefs at the time the event is sent.
     */
    private fun logTdScreenEvent() {
        setTdLogEvent("t107024_mymitsubishiapp_myqrcode") {
            add("current_page" to "QR Code")
            add("user_id" to CachePrefs.userId)
        }
    }

    private fun logMoengageScreenEvent() {
        setMoengageLogEvent("My QR Code") {
            add("current_page" to "QR Code")
        }
    }

    private fun refreshScreen() {
        logMoengageScreenEvent()
        logTdScreenEvent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
