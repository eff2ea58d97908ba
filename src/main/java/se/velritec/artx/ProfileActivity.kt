/*
 * Hosts ProfileFragment for the username in the intent extra, or for the current user when the
 * extra is absent, and titles the screen to match.
 */
package se.velritec.artx

import android.os.Bundle
import se.velritec.artx.ui.profile.ProfileFragment

class ProfileActivity : ThemedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_activity)

        val username = intent.getStringExtra(USERNAME_EXTRA)
        title = username ?: getString(R.string.profile_me)

        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ProfileFragment.newInstance(username))
                .commitNow()
        }
    }

    companion object {

        const val USERNAME_EXTRA = "username"

    }

}
