package unnamed

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

/** Calls [action] with the position and view of each item the user selects; nothing on "nothing selected". */
fun Spinner.onSpinnerItemSelected(action: (Int, View?) -> Unit) {
    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = action(position, view)
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
