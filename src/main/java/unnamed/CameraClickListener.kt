/*
 * Opens the camera as the picker source when a throttled click reaches the view.
 */
package unnamed

import android.view.View

class CameraClickListener(private val pickerFragment : PickerFragment) : ClickThrottleListener(){
    override fun onThrottledClick(v : View) {
        pickerFragment.openGallery(ImagePickerSource.CAMERA)
    }
}
