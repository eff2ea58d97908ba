/*
 * Shows a user list for the path passed in the intent. The screen title comes from an explicit
 * title extra when one is present, or otherwise from keywords found in the path. The list fragment
 * is added only when the activity is first created.
 */
package se.velritec.artx

import android.os.Bundle
import se.velritec.artx.ui.userlist.UserListFragment

class UserListActivity : ThemedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_list_activity)
        // Without a path extra nothing is set up: there is no title and no fragment.
        intent.getStringExtra(PATH_EXTRA)?.let {
            val title: CharSequence? = if (intent.hasExtra(TITLE_EXTRA)) {
                intent.getStringExtra(TITLE_EXTRA)
            } else {
                // The first keyword that matches wins, and a path containing none of them gets an
                // empty title.
                when {
                    it.contains("follows") -> getString(R.string.following)
                    it.contains("followers") -> getString(R.string.followers)
                    it.contains("reactions") -> getString(R.string.reactions)
                    else -> ""
                }
            }
            setTitle(title)
            // Only on first creation, because after recreation the fragment manager restores the
            // existing fragment and replacing it again would discard its state.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, UserListFragment.newInstance(it, intent.getStringExtra(
                                EMPTY_TEXT_EXTRA)))
                        .commitNow()
            }
        }
    }

    companion object {
        const val PATH_EXTRA: String = "path"
        const val TITLE_EXTRA: String = "title"
        const val EMPTY_TEXT_EXTRA: String = "empty_text"
    }
}
