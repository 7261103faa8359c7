/*
 * Shows a sort dialog whose options are spread over four radio groups, lets at most one option be
 * checked across them, and on save reloads vehicles through an activity-scoped view model. The
 * option's tag is split on "?" into the two leading load arguments. Reset clears every group and
 * reloads with empty strings. The listeners and click handlers share two captured locals:
 * dataCekTag, the last chosen tag, and checkedRb, the last chosen radio id. checkedRb is written
 * back to the view model only on save or reset, and the next opening restores it from there.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SortDialog : BaseDialogFragment() {

    /**
     * Owned by the activity, so the selected position and the load filters read here outlive this
     * dialog and are seen by the next instance.
     */
    private val viewModel: VehicleViewModel by viewModel(owner = {
        ViewModelOwner.from(requireActivity(), requireActivity())
    })

    companion object {
        // Each call creates a fresh dialog with empty arguments, shown under the tag
        // "confirmation".
        fun showDialog(
            fragmentManager: FragmentManager
        ) {
            SortDialog().apply {
                arguments = bundleOf()
            }.show(fragmentManager, "confirmation")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_sort, container, false)
    }

    override fun onResume() {
        super.onResume()
        val height = resources.displayMetrics.heightPixels * 60 / 100
        // Multiplying by 100 / 100 keeps the full screen width, e.g. 1080 px stays 1080 px.
        val width = resources.displayMetrics.widthPixels * 100 / 100
        // Runs on every resume, so the window is resized again after each return to the
        // foreground.
        dialog?.window?.setLayout(width, DialogSize.height())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The default "?" splits into two empty strings. Saving before any option is touched in
        // this instance therefore passes "" and "", the same as reset.
        var dataCekTag: String = "?"
        var checkedRb: Int = 0;

        // The restored id is passed to all four groups because which group owned it is not stored.
        // These checks run before the listeners below are attached, so they do not update
        // dataCekTag.
        checkedRb = viewModel.getSelectedPosition();
        requireView().findViewById<RadioGroup>(R.id.rgSortPrimary).check(checkedRb)
        requireView().findViewById<RadioGroup>(R.id.rgSortTertiary).check(checkedRb)
        requireView().findViewById<RadioGroup>(R.id.rgSortSecondary).check(checkedRb)
        requireView().findViewById<RadioGroup>(R.id.rgSortOther).check(checkedRb)

        requireView().findViewById<Button>(R.id.saveFilter).apply {
            setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {

                    // Tags need at least one "?" so that params[1] exists, e.g. a tag "a?b" gives
                    // params ["a", "b"].
                    var params = dataCekTag.split("?").toTypedArray()

                    AppLog.debug("cek radio selected " + params + " = " + params[0] + " / " + params[1])

                    launch {
                        // The page is reset first so that getCurrentPage() in the call below
                        // yields 0.
                        viewModel.setCurrentPage(0)
                        viewModel.loadVehicleWithParams(
                            params[0],
                            params[1],
                            viewModel.getVehicleType(),
                            10,
                            viewModel.getCurrentPage(),
                            viewModel.getCarId(),
                            viewModel.getBrandId(),
                            viewModel.getInspectionId(),
                            viewModel.getOwnerId()
                        )
                        // The chosen id is stored only here and on reset, so dismissing the dialog
                        // any other way keeps the view model's previous selection.
                        viewModel.setSelectedPosition(checkedRb)
                        dismiss();
                    }

                }
            })
        }

        requireView().findViewById<Button>(R.id.btnResetFilter).apply {
            setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {

                    // Clearing fires each group's listener. After its delay, each sees no checked
                    // id and leaves dataCekTag untouched.
                    requireView().findViewById<RadioGroup>(R.id.rgSortTertiary).clearCheck()
                    requireView().findViewById<RadioGroup>(R.id.rgSortOther).clearCheck()
                    requireView().findViewById<RadioGroup>(R.id.rgSortSecondary).clearCheck()
                    requireView().findViewById<RadioGroup>(R.id.rgSortPrimary).clearCheck()
                    // Storing 0 means the next opening calls check(0) on every group.
                    checkedRb = 0

                    launch {
                        viewModel.setCurrentPage(0)
                        // Empty strings take the place of both tag parts, so the load runs without
                        // a sort field.
                        viewModel.loadVehicleWithParams(
                            "",
                            "",
                            viewModel.getVehicleType(),
                            10,
                            viewModel.getCurrentPage(),
                            viewModel.getCarId(),
                            viewModel.getBrandId(),
                            viewModel.getInspectionId(),
                            viewModel.getOwnerId()
                        )
                        viewModel.setSelectedPosition(checkedRb)
                        dismiss();
                    }

                }
            })
        }


        // Each group's listener waits 100 ms, then reads the group's current checked id instead of
        // the event's checkedId. A clearCheck made in between therefore makes it do nothing.
        requireView().findViewById<RadioGroup>(R.id.rgSortPrimary).setOnCheckedChangeListener { group, checkedId ->
            launch {
                delay(100)

                AppLog.debug("cek log = " + checkedId)
                AppLog.debug("cek log cekID = " + requireView().findViewById<RadioGroup>(R.id.rgSortPrimary).checkedRadioButtonId)

                // A cleared group reports -1, so this branch runs only when a button in this group
                // is actually checked.
                if (requireView().findViewById<RadioGroup>(R.id.rgSortPrimary).checkedRadioButtonId > 0) {
                    AppLog.debug("cek log tag = " +
                            requireView().findViewById<RadioGroup>(R.id.rgSortPrimary)
                                .findViewById<RadioButton>(requireView().findViewById<RadioGroup>(R.id.rgSortPrimary).checkedRadioButtonId)
                                .tag
                    )
                    // The checked button's tag text becomes the value that save splits into its
                    // two load arguments.
                    dataCekTag = requireView().findViewById<RadioGroup>(R.id.rgSortPrimary)
                        .findViewById<RadioButton>(requireView().findViewById<RadioGroup>(R.id.rgSortPrimary).checkedRadioButtonId)
                        .tag.toString();

                    checkedRb = requireView().findViewById<RadioGroup>(R.id.rgSortPrimary).checkedRadioButtonId;
                    // Clearing the other three groups keeps a single selection across all four.
                    // Their listeners then find nothing checked and skip their branch.
                    requireView().findViewById<RadioGroup>(R.id.rgSortTertiary).clearCheck()
                    requireView().findViewById<RadioGroup>(R.id.rgSortOther).clearCheck()
                    requireView().findViewById<RadioGroup>(R.id.rgSortSecondary).clearCheck()
                }

            }
        };

        // Same flow as the primary group, clearing primary, tertiary and other.
        requireView().findViewById<RadioGroup>(R.id.rgSortSecondary).setOnCheckedChangeListener { group, checkedId ->
            launch {
                delay(100)

                AppLog.debug(
                    "cek log 2 = " +
                            checkedId
                )
                AppLog.debug(
                    "cek log 2 checkID = " +
                            requireView().findViewById<RadioGroup>(R.id.rgSortSecondary).checkedRadioButtonId
                )

                if (requireView().findViewById<RadioGroup>(R.id.rgSortSecondary).checkedRadioButtonId > 0) {
                    dataCekTag = requireView().findViewById<RadioGroup>(R.id.rgSortSecondary)
                        .findViewById<RadioButton>(requireView().findViewById<RadioGroup>(R.id.rgSortSecondary).checkedRadioButtonId)
                        .tag.toString();

                    checkedRb = requireView().findViewById<RadioGroup>(R.id.rgSortSecondary).checkedRadioButtonId;

                    requireView().findViewById<RadioGroup>(R.id.rgSortTertiary).clearCheck()
                    requireView().findViewById<RadioGroup>(R.id.rgSortOther).clearCheck()
                    requireView().findViewById<RadioGroup>(R.id.rgSortPrimary).clearCheck()
                }
            }
        };

        // Same flow, clearing secondary, other and primary.
        requireView().findViewById<RadioGroup>(R.id.rgSortTertiary).setOnCheckedChangeListener { group, checkedId ->

            launch {
                delay(100)
                if (requireView().findViewById<RadioGroup>(R.id.rgSortTertiary).checkedRadioButtonId > 0) {
                    dataCekTag = requireView().findViewById<RadioGroup>(R.id.rgSortTertiary)
                        .findViewById<RadioButton>(requireView().findViewById<RadioGroup>(R.id.rgSortTertiary).checkedRadioButtonId)
                        .tag.toString();

                    checkedRb = requireView().findViewById<RadioGroup>(R.id.rgSortTertiary).checkedRadioButtonId

                    requireView().findViewById<RadioGroup>(R.id.rgSortSecondary).clearCheck()
                    requireView().findViewById<RadioGroup>(R.id.rgSortOther).clearCheck()
                    requireView().findViewById<RadioGroup>(R.id.rgSortPrimary).clearCheck()
                }
            }

        };

        // Same flow, clearing secondary, tertiary and primary.
        requireView().findViewById<RadioGroup>(R.id.rgSortOther).setOnCheckedChangeListener { group, checkedId ->
            launch {
                delay(100)
                if (requireView().findViewById<RadioGroup>(R.id.rgSortOther).checkedRadioButtonId > 0) {

                    dataCekTag = requireView().findViewById<RadioGroup>(R.id.rgSortOther)
                        .findViewById<RadioButton>(requireView().findViewById<RadioGroup>(R.id.rgSortOther).checkedRadioButtonId)
                        .tag.toString();

                    checkedRb = requireView().findViewById<RadioGroup>(R.id.rgSortOther).checkedRadioButtonId;

                    requireView().findViewById<RadioGroup>(R.id.rgSortSecondary).clearCheck()
                    requireView().findViewById<RadioGroup>(R.id.rgSortTertiary).clearCheck()
                    requireView().findViewById<RadioGroup>(R.id.rgSortPrimary).clearCheck()
                }
            }

        };


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
