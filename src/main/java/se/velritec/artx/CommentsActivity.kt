/*
 * Opens a CommentsFragment for the post and profile ids passed as extras.
 */
package se.velritec.artx

import android.os.Bundle
import se.velritec.artx.ui.comments.CommentsFragment

class CommentsActivity : ThemedActivity() {
	companion object {
		const val POST_ID_EXTRA = "post_id"
		const val POST_PROFILE_ID_EXTRA = "post_profile_id"
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.comments_activity)
		// Missing extras or keys throw here, because of the !! and the cast to a non-null String.
		val postId: String = intent.extras!!.get(POST_ID_EXTRA) as String
		val postProfileId: String = intent.extras!!.get(POST_PROFILE_ID_EXTRA) as String
		if (savedInstanceState == null) {
			supportFragmentManager.beginTransaction()
				.replace(R.id.container, CommentsFragment.newInstance(postId, postProfileId))
				.commitNow()
		}
	}
}
