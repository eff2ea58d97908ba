package se.velritec.artx.ui.comments

import android.content.DialogInterface

import se.velritec.artx.model.Comment

internal class CommentsFragmentCommentsAdapterConfirmRemoveClosure(val adapter: CommentsFragment.CommentsAdapter, val comment: Comment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        adapter.remove(comment)
    }
}
