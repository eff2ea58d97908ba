/*
 * Shows a FeedFragment for a feed path, with an optional channel or collab id. The title is
 * derived from the extras.
 */
package se.velritec.artx

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import se.velritec.artx.ui.feed.FeedFragment

class FeedActivity : ThemedActivity() {
	companion object {
		const val FEED_PATH_EXTRA = "feed_path"
		const val CHANNEL_ID_EXTRA = "channel_id"
		const val COLLAB_ID_EXTRA = "collab_id"
		const val TITLE_EXTRA = "title"
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_feed)

		// With no path given, "/posts" is used.
		val feedPath: String = intent.getStringExtra(FEED_PATH_EXTRA) ?: "/posts"
		val channelId = intent.getStringExtra(CHANNEL_ID_EXTRA)
		val collabId = intent.getStringExtra(COLLAB_ID_EXTRA)

		if (feedPath.startsWith("/tags/")) {
			// Removes the six-character "/tags/" prefix, e.g. "/tags/cats" gives the title
			// "#cats".
			val tag = feedPath.substring(6)
			title = "#$tag"
		}

		// An explicit title replaces the tag title, and a collab id below replaces both.
		if (intent.hasExtra(TITLE_EXTRA)) {
			setTitle(intent.getStringExtra(TITLE_EXTRA))
		}

		if (collabId != null) {
			setTitle(R.string.collaboration)
		}

		val fm: FragmentManager = supportFragmentManager
		// Checking the container, not savedInstanceState, prevents a second fragment after
		// recreation.
		if (fm.findFragmentById(R.id.feed_placeholder) == null) {
			fm.beginTransaction()
				.add(R.id.feed_placeholder, FeedFragment.newInstance(feedPath, channelId, collabId))
				.commit()
		}
	}
}
