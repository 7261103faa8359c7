/*
 * Abstract fragment base whose companion only hands out the FILE_TYPE key string.
 */
package unnamed

import androidx.fragment.app.Fragment

internal abstract class FileTypeFragment : Fragment() {

    companion object{
        private var FILE_TYPE_KEY = "FILE_TYPE"

        fun getFileType(): String{
            return FILE_TYPE_KEY
        }
    }

}
