/*
 * Hosts a search fragment and feeds it the text typed in the search box as its filter. A chosen
 * tag opens a feed for that tag. A chosen user is either returned to the caller or opened as a
 * profile, depending on the scope read from the launching intent.
 */
package se.velritec.artx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import se.velritec.artx.model.Hashtag
import se.velritec.artx.model.Profile
import se.velritec.artx.ui.search.SearchFragment
import se.velritec.artx.ui.search.SearchFragmentListener

/** Searches users (@x) and tags (#x); with the extra "scope" = 1 it picks a user and returns it. */
class SearchActivity : ThemedActivity(), SearchFragmentListener {
    private var scope = SearchFragment.SCOPE_ALL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        scope = intent.getIntExtra("scope", SearchFragment.SCOPE_ALL)
        // Reuses the fragment restored after recreation rather than adding another; a new one is
        // added with commitNow so it is in place before the listener is set.
        val fragment = supportFragmentManager.findFragmentById(R.id.container) as? SearchFragment
                ?: SearchFragment.newInstance(false, scope).also {
                    supportFragmentManager.beginTransaction().add(R.id.container, it).commitNow()
                }
        // Set on every creation because this activity instance is new even when the fragment was
        // restored.
        fragment.listener = this
        findViewById<EditText>(R.id.search_input).doAfterTextChanged { fragment.filter = it.toString() }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onUserSelected(profile: Profile) {
        // In the user-picking scope the caller gets the profile id and username back and this
        // screen closes; in any other scope the profile opens and search stays underneath.
        if (scope == SearchFragment.SCOPE_USERS) {
            setResult(Activity.RESULT_OK, Intent().putExtra("profile_id", profile.id).putExtra("username", profile.username))
            finish()
        } else {
            startActivity(Intent(this, ProfileActivity::class.java).putExtra(ProfileActivity.USERNAME_EXTRA, profile.username))
        }
    }

    override fun onTagSelected(tag: Hashtag) {
        // For a tag named cats the feed path is /tags/cats and the title is #cats.
        startActivity(Intent(this, FeedActivity::class.java)
                .putExtra(FeedActivity.FEED_PATH_EXTRA, "/tags/${tag.name}")
                .putExtra(FeedActivity.TITLE_EXTRA, "#${tag.name}"))
    }
}
