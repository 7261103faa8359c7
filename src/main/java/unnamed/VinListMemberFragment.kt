/*
 * Shows a searchable, paged list of VIN members and removes a member after the user confirms.
 * onViewCreated wires the views in initView, then subscribes to list, delete and approve results
 * from an activity-shared HomeViewModel. The paging state lives in memberViewModel.memberPage: a
 * page-1 response replaces the rows, and later pages append to them. Approvals and finished
 * deletes restart from page 1 with the current search text.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_vin_member_list.*
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class
VinListMemberFragment :
    BaseFragment() {
    private val sharedViewModel: VehicleViewModel
            by sharedViewModel()
    // Koin's sharedViewModel scopes this to the host activity. Its memberPage and result LiveData
    // are therefore shared with other fragments there and survive view recreation.
    private val memberViewModel: HomeViewModel
            by sharedViewModel()
    // Assigned in initView each time a view is created, replacing any adapter from an earlier
    // view.
    private lateinit var
            adapterHistory:
            VinMemberAdapter

    override fun onCreate(
        savedInstanceState:
        Bundle?
    ) {
        super.onCreate(
            savedInstanceState
        )
        // Sets a process-wide AppCompat switch that lets vector drawables load from resources on
        // older Android versions. It is set again whenever a fragment instance is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(
            true
        )
    }

    override fun onCreateView(
        inflater:
        LayoutInflater,
        container:
        ViewGroup?,
        savedInstanceState:
        Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_vin_member_list,
            container,
            false
        )
    }

    companion object {
        fun newInstance(
            args: Bundle?
        ): BaseFragment {
            val fragment =
                VinListMemberFragment()
            fragment.arguments =
                args
            return fragment
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState:
        Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )
        // Order matters: the observers registered next use adapterHistory, which initView creates.
        initView()
        observeViewModels()
        onInitComplete()
    }

    private fun initView() {
        adapterHistory =
            VinMemberAdapter()
        val rvWallet = rvVinMember
        rvWallet.layoutManager =
            LinearLayoutManager(
                rvWallet.context
            )
        rvWallet.adapter =
            adapterHistory
        rvWallet.addItemDecoration(
            EqualSpacingItemDecoration(
                rvWallet.context.intDpToPixels(
                    4
                ),
                rvWallet.context.intDpToPixels(
                    4
                ),
                false
            )
        )
        // Only opens a confirmation dialog that carries the tapped member's idVin and idMember. No
        // delete is requested here; this fragment only reacts to deleteVinMemberResult below.
        adapterHistory.setOnStatusListener {
            Logger.log(
                "cek on delete = %s",
                it
            )
            val dialog =
                ConfirmationDialogFragment.newInstance(
                    "Apa Anda yakin untuk menghapus\nmember?",
                    it.idVin, it.idMember
                )
            dialog.show(
                parentFragmentManager,
                "Confirm delete member"
            )

        }
        // search from the first page when the keyboard's search action is pressed
        et_search_member.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Resetting to 1 before fetching makes the list observer clear and replace the
                // rows instead of appending to them.
                memberViewModel.memberPage =
                    1
                memberViewModel.getListVinMember(
                    memberViewModel.memberPage,
                    et_search_member.text.toString()
                )
                true
            } else {
                false
            }
        }
    }

    private fun observeViewModels() {
        // A request approved on the request tab adds a member: the list reloads to show it.
        memberViewModel.approveVinMemberResult.observe(viewLifecycleOwner) { if (it is Resource.ResourceSuccess) loadFirstPage() }
        // The spinner shows while loading. Success and failure both hide it, show a dialog with
        // the message, and reload page 1.
        memberViewModel.deleteVinMemberResult.observe(
            viewLifecycleOwner
        ) {
            when (it) {
                is Resource.ResourceSuccess -> {
                    pb_circle.visibility =
                        View.GONE
                    val dialog =
                        MessageDialogFragment.newInstance(
                            it.message.toString()
                        )
                    dialog.show(
                        parentFragmentManager,
                        "success confirm"
                    )
                    loadFirstPage()
                }
                is Resource.Failure -> {
                    pb_circle.visibility =
                        View.GONE
                    val dialog =
                        ErrorDialogFragment.newInstance(
                            it.message
                        )
                    dialog.show(
                        parentFragmentManager,
                        "error dialog"
                    )
                    loadFirstPage()
                }
                is Resource.ResourceLoading -> {
                    pb_circle.visibility =
                        View.VISIBLE
                }
                else -> Unit
            }

        }
        //load member
        memberViewModel.listVinMemberResult.observe(
            viewLifecycleOwner
        ) {
            when (it) {
                is Resource.ResourceSuccess
                    -> {
                    pb_circle.visibility =
                        View.GONE
                    // Null data fails this check and takes the else branch. On page 1 that branch
                    // clears the rows and hides the empty view, and it still attaches the scroll
                    // listener.
                    if (it.data?.isEmpty() == true) {
                        // An empty first page means no members match, so the rows are cleared and
                        // the empty layout is shown.
                        if (memberViewModel.memberPage == 1) {
                            adapterHistory.clearAll()
                            lay_empty.visibility =
                                View.VISIBLE
                        } else {
                            // An empty later page means the end was reached. For example, if page
                            // 3 returns nothing, the scroll listeners are removed so page 4 is
                            // never requested, and memberPage stays 3.
                            lay_empty.visibility =
                                View.GONE
                            rvVinMember.clearOnScrollListeners()
                        }
                    } else {
                        if (memberViewModel.memberPage == 1) {
                            adapterHistory.clearAll()
                            it.data?.let { members ->
                                adapterHistory.replaceMembers(
                                    members
                                )
                            }
                        } else {
                            it.data?.let { members ->
                                adapterHistory.addMembers(
                                    members
                                )
                            }
                        }
                        lay_empty.visibility =
                            View.GONE
                        // Re-arms paging after every non-empty page, because the end-of-list
                        // branch above removes the listener.
                        setEndlessScrollView()
                    }
                }
                is Resource.Failure -> {
                    // A failure only hides the spinner; the existing rows and memberPage stay as
                    // they are.
                    pb_circle.visibility =
                        View.GONE
                }

                is Resource.ResourceLoading -> {
                    pb_circle.visibility =
                        View.VISIBLE
                }
                else -> Unit
            }
        }
    }

    // Shared reset used after approve and delete results. It reads the search box so the active
    // filter is kept.
    private fun loadFirstPage() {
        memberViewModel.memberPage =
            1
        memberViewModel.getListVinMember(
            memberViewModel.memberPage,
            et_search_member.text.toString()
        )
    }

    private fun setEndlessScrollView() {
        val recycler =
            rvVinMember
        // Clearing first keeps exactly one EndlessScrollListener. Without it, each loaded page
        // would add another listener, and one scroll could fire several page requests.
        recycler.clearOnScrollListeners()
        recycler.addOnScrollListener(
            EndlessScrollListener {
                launch {
                    // The page is incremented before the request, so the response takes the append
                    // branch. For example, after page 1, reaching the end asks for page 2 with the
                    // same search text.
                    memberViewModel.memberPage++
                    memberViewModel.getListVinMember(
                        memberViewModel.memberPage,
                        et_search_member.text.toString()
                    )
                }
            }
        )
    }

    private fun onInitComplete() {
    }
}
