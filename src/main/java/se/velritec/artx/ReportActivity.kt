/*
 * Runs the report flow in a navigation host built from the report graph, passing the launching
 * intent's extras on as the start destination's arguments.
 */
package se.velritec.artx

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import se.velritec.artx.databinding.ActivityReportBinding

/** Reports a post ("post_id") through the report navigation graph: the reason, then the details and send. */
class ReportActivity : ThemedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityReportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.navigation.report_navigation, intent.extras)
            // Made the primary navigation fragment so system back reaches its nav controller, and
            // committed at once so onSupportNavigateUp can find it.
            supportFragmentManager.beginTransaction().add(binding.container.id, host).setPrimaryNavigationFragment(host).commitNow()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val host = supportFragmentManager.primaryNavigationFragment as? NavHostFragment
        // navigateUp returns false at the graph's start destination, and the host is null if none
        // is found; either way the activity closes.
        if (host?.navController?.navigateUp() != true) finish()
        return true
    }
}
