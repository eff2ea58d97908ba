/*
 * Offers a list of offensive-content reasons. Tapping one navigates to report_detail_offensive
 * with three arguments: the post id taken from the fragment arguments, the fixed report type
 * "inappropriate", and the reason key for that row.
 */
package se.velritec.artx

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/**
 * Fragment that allows user to select the category of offensive report.
 */
class OffensiveReportFragment : Fragment() {
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(
      R.layout.fragment_offensive_report,
      container,
      false
    )
  }

  /**
   * Listeners are attached here, after onCreateView has set the view. Each row passes its own
   * reason string to onReasonSelected.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    view!!.findViewById<TextView>(R.id.sexual)!!
      .setOnClickListener { onReasonSelected("sexual") }
    view!!.findViewById<TextView>(R.id.violence)!!
      .setOnClickListener { onReasonSelected("violence") }
    view!!.findViewById<TextView>(R.id.hate_speech)!!
      .setOnClickListener { onReasonSelected("hate_speech") }
    view!!.findViewById<TextView>(R.id.harassment)!!
      .setOnClickListener { onReasonSelected("harassment") }
    view!!.findViewById<TextView>(R.id.doxing)!!
      .setOnClickListener { onReasonSelected("doxing") }
    view!!.findViewById<TextView>(R.id.self_harm)!!
      .setOnClickListener { onReasonSelected("self_harm") }
  }

  /**
   * Requires a post_id string argument; without one, the !! throws NullPointerException when a
   * reason is tapped, not when the fragment opens.
   */
  private fun onReasonSelected(reason: String) {
    findNavController().navigate(
      R.id.report_detail_offensive,
      bundleOf(
        "post_id" to arguments?.getString("post_id")!!,
        "report_type" to "inappropriate",
        "report_reason" to reason
      )
    )
  }
}
