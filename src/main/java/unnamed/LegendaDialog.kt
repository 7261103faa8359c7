/*
 * Builds the legend dialog in code: one row per dealer type, each an icon beside its label, in a
 * vertical list inside an AlertDialog.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * The legend of the dealer finder: the icon that the dealer list and map show for each dealer type.
 */
class LegendaDialog : DialogFragment() {

    /**
     * Pairs of label and drawable. The list order is the row order.
     */
    private val entries = listOf(
        "1S" to R.drawable.dealer1sIcon,
        "2S" to R.drawable.dealer2sIcon,
        "3S" to R.drawable.dealer3sIcon
    )

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        entries.forEach { (type, icon) ->
            list.addView(LinearLayout(context).apply {
                addView(ImageView(context).apply { setImageResource(icon) })
                addView(TextView(context).apply { text = type })
            })
        }
        // The OK button only dismisses the dialog.
        return AlertDialog.Builder(context)
            .setTitle("Legenda")
            .setView(list)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .create()
    }
}
