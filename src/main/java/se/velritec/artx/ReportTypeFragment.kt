package se.velritec.artx

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/**
 * Fragment that lets the user pick the type of report; offensive content is the one type with its own steps.
 */
class ReportTypeFragment : Fragment(R.layout.fragment_report_type) {
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    view.findViewById<View>(R.id.offensive)
      .setOnClickListener { findNavController().navigate(R.id.report_offensive, arguments) }
  }
}
