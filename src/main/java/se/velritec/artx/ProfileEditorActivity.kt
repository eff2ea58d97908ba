/*
 * Shows the profile editor fragment in this activity's container, with an up arrow that simply
 * finishes the activity.
 */
package se.velritec.artx

import android.os.Bundle
import se.velritec.artx.ui.profile.ProfileEditorFragment

/** Hosts the profile editor; started for a result by the profile screen. */
class ProfileEditorActivity : ThemedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_editor)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Runs only on first creation; after recreation the fragment manager restores the
        // fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, ProfileEditorFragment.newInstance(false)).commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
