/*
 * Shows one sliding-information image. newInstance stores the given bundle as the fragment's
 * arguments, and once the view exists, the SlidingInformationModel.Data parcelable under
 * "data_slider" is read and its photo is loaded by Glide into sliderImage.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

import id.co.sellara.mitsubishimotors.features.login.model.SlidingInformationModel

class SlidingInformationFragment : BaseFragment() {

    companion object Factory {
        fun newInstance(bundle: Bundle): BaseFragment {
            return SlidingInformationFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragmentSlidingInformation,
            container, false
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a missing entry give null, and the image view then stays as the
        // layout defines it.
        val data = arguments?.getParcelable<SlidingInformationModel.Data>("data_slider")
        data?.let {
            Glide.with(requireContext())
                .load(it.photo)
                .into(requireView().findViewById<ImageView>(R.id.sliderImage))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
