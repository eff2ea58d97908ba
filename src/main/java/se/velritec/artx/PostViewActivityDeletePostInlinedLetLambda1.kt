package se.velritec.artx

import android.app.ProgressDialog
import android.widget.Toast

internal class PostViewActivityDeletePostInlinedLetLambda1(
    private val progress: ProgressDialog,
    private val activity: PostViewActivity
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (activity.isDestroyed) return
        progress.dismiss()
        if (success) {
            // Close the view after deleting a post.
            activity.finish()
        } else {
            Toast.makeText(activity, R.string.error_delete_post_failed, Toast.LENGTH_LONG).show()
        }
    }

}
