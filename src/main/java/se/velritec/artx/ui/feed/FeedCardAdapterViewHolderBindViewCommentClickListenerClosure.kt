package se.velritec.artx.ui.feed

import android.content.Intent
import android.view.View
import se.velritec.artx.CommentsActivity
import se.velritec.artx.model.Post

class FeedCardAdapterViewHolderBindViewCommentClickListenerClosure internal constructor(private val post: Post) : View.OnClickListener {

    override fun onClick(view: View) {

        val activity = Intent(view.context, CommentsActivity::class.java)
        activity.putExtra("post_id", post.id)
        activity.putExtra("post_profile_id", post.profile.id)

        view.context.startActivity(activity)

    }
}
