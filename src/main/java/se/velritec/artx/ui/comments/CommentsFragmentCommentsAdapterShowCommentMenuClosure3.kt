package se.velritec.artx.ui.comments

import android.content.DialogInterface

import java.util.concurrent.atomic.AtomicReference

import se.velritec.artx.R
import se.velritec.artx.model.Comment

internal class CommentsFragmentCommentsAdapterShowCommentMenuClosure3(val adapter: CommentsFragment.CommentsAdapter, val options: AtomicReference<Array<Int>?>,
                                   val comment: Comment, val position: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (options.get()!![which]) {
            R.string.post_comment_reply -> {
                adapter.mention(comment.profile.username)
            }
            R.string.translate_with_google -> {
                adapter.translate(position)
            }
            R.string.copy -> {
                adapter.copy(comment.text)
            }
            R.string.remove -> {
                adapter.confirmRemove(comment)
            }
        }
    }
}
