/*
 * Keeps one post's comment list in LiveData and updates it before each Community call finishes, so
 * the screen changes at once. The list is first loaded when it is first read. Posting puts a
 * pending comment at the top, removing marks a comment as deleting, and translating shows a
 * progress text. Each change sends the same PagedItems object again so that observers redraw. When
 * the call returns, the callback reloads the list, drops the comment, or marks it as failed or
 * translated.
 */
package se.velritec.artx.ui.comments

import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.util.Date

import se.velritec.artx.App
import se.velritec.artx.R
import se.velritec.artx.model.Comment
import se.velritec.artx.model.Community
import se.velritec.artx.model.PagedItems
import se.velritec.artx.model.PublishState
import se.velritec.artx.model.UpdatePostEvent

class CommentsViewModel(private val postId: String) : ViewModel() {
    /**
     * The first load starts only when commentsData is first read, which happens through comments.
     */
    private val commentsData: MutableLiveData<PagedItems<Comment>> by lazy {
        MutableLiveData<PagedItems<Comment>>().also {
            loadComments()
        }
    }

    val comments: LiveData<PagedItems<Comment>> get() = commentsData

    private fun loadComments() {
        Community.instance.loadComments(postId) {
            commentsData.value = it
        }
    }

    fun postComment(text: String) {
        val me = Community.instance.me
        if (me != null) {
            val comment = Comment("", me, text, Date(), PublishState.PENDING)

            // Insert new comment.
            commentsData.value?.items?.let {
                it.add(0, comment)
                // The same object is sent again, so observers see the in-place insert; if nothing
                // has loaded yet, the comment is not inserted.
                commentsData.postValue(commentsData.value)
            }

            Community.instance.addComment(postId, text) { success ->
                if (success) {
                    // On success the whole list is reloaded, so the pending entry is replaced by
                    // the loaded data.
                    loadComments()
                    Community.instance.broadcast(UpdatePostEvent(postId))
                } else {
                    // On failure the comment stays in the list marked FAILED, so removeComment can
                    // drop it without a Community call.
                    commentsData.value?.items?.let {
                        comment.state = PublishState.FAILED
                        commentsData.postValue(commentsData.value)
                        Toast.makeText(App.ctx, R.string.error_send_comment_failed, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    fun removeComment(postId: String, comment: Comment) {
        // FAILED comments are only taken out of the local list.
        if (comment.state ==  PublishState.FAILED) {
            commentsData.value?.items?.remove(comment)
            commentsData.value = commentsData.value
            return
        }

        comment.state = PublishState.DELETING
        commentsData.value = commentsData.value
        Community.instance.removeComment(postId, comment.id) {
            commentsData.value?.let {c ->
                comment.state = PublishState.PUBLISHED
                if (it) {
                    c.items.remove(comment)
                    Community.instance.broadcast(UpdatePostEvent(postId))
                } else {
                    Toast.makeText(App.ctx, R.string.error_delete_comment_failed, Toast.LENGTH_LONG).show()
                }
                commentsData.value = c
            }
        }
    }

    fun translateComment(comment: Comment) {
        // This progress text stays in translatedText until the callback replaces it with the
        // result or an error text.
        comment.translatedText = App.ctx.getString(R.string.translate_progress)
        commentsData.value = commentsData.value
        Community.instance.translate(comment.text) { translatedText, sourceLang ->
            if (translatedText != null) {
                comment.translatedText = translatedText
                comment.detectedLanguage = sourceLang
            } else {
                comment.translatedText = App.ctx.getString(R.string.error_failed)
            }
            commentsData.value = commentsData.value
        }
    }
}
