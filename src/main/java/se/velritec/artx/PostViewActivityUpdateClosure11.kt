package se.velritec.artx

import android.content.Intent
import android.view.View
import se.velritec.artx.editor.EditorActivity
import se.velritec.artx.model.Post

internal class PostViewActivityUpdateClosure11(
    private val activity: PostViewActivity,
    private val post: Post): View.OnClickListener {

    override fun onClick(view: View) {
        post.resource?.let {
            Intent(activity, EditorActivity::class.java).apply {
                setDataAndType(it.originalUri, it.mimeType)
                putExtra("collab_id", post.collabId)
                putExtra("parent_id", post.id)
                activity.startActivity(this)
            }
        }
    }

}
