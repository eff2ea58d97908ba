/*
 * Runs a single report submission for a post and shows its outcome. The arguments read in onCreate
 * become a PostReport, which onActivityCreated hands to SendReportViewModel. That model's status
 * LiveData then drives the screen: the views stay as inflated until the back end answers, then
 * either the confirmation view is shown or the fragment navigates up on failure. Once the report
 * is published, the options menu gains an OK action and back presses are intercepted, and both
 * finish the activity with RESULT_OK.
 */
package se.velritec.artx

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import se.velritec.artx.model.PostReport
import se.velritec.artx.model.PublishState

class SendReportFragment : Fragment() {
    companion object {
        const val ARG_REPORT_TYPE = "report_type"
        const val ARG_REPORT_REASON = "report_reason"
        const val ARG_REPORT_LINK = "report_link"
    }

    private lateinit var postId: String
    private lateinit var type: String
    private var reason: String? = null
    private var link: String? = null

    private lateinit var progressView: View
    private lateinit var confirmationView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // post_id and the report type are required, so a missing value throws at the !! here,
            // while reason and link stay nullable and go into the report as given.
            postId = it.getString("post_id")!!
            type = it.getString(ARG_REPORT_TYPE)!!
            reason = it.getString(ARG_REPORT_REASON)
            link = it.getString(ARG_REPORT_LINK)
        }

        // Needed so onCreateOptionsMenu is called at all; the menu it builds depends on which view
        // is visible.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_report_confirmation, container, false)
        progressView = view.findViewById(R.id.progress)
        confirmationView = view.findViewById(R.id.confirmation)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observe the view model.
        val model = ViewModelProviders.of(this).get(SendReportViewModel::class.java)
        model.status.observe(viewLifecycleOwner, Observer {
            // A null status is ignored, and UNPUBLISHED and PENDING fall to the empty else branch,
            // leaving the views unchanged.
            when (it ?: return@Observer) {
                PublishState.PUBLISHED -> {
                    progressView.visibility = View.GONE
                    confirmationView.visibility = View.VISIBLE
                    (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    // Rebuilding the menu makes onCreateOptionsMenu run again, and it now finds
                    // the confirmation view visible, so it adds the OK action.
                    activity?.invalidateOptionsMenu()
                    // Bound to the view lifecycle, so the callback is removed together with the
                    // view.
                    activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner,
                            onBackAfterSuccess)
                }
                PublishState.FAILED -> {
                    findNavController().navigateUp()
                }
                else -> {
                }
            }
        })

        // Start the send operation.
        model.send(PostReport(postId, type, reason, link))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The confirmation view's visibility is the only state the menu reads, so the OK item
        // appears only after PUBLISHED has shown that view.
        if (confirmationView.visibility == View.VISIBLE) {
            menu.add(android.R.string.ok).apply {
                setIcon(R.drawable.ic_done_24dp)
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                setOnMenuItemClickListener {
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                    true
                }
            }
        }
    }

    /**
     * Created enabled but has no effect until the PUBLISHED branch registers it; it then replaces
     * default back handling with the same RESULT_OK finish as the OK item.
     */
    private val onBackAfterSuccess = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }
}
