package se.velritec.artx.ui.comments

import android.view.View

import se.velritec.artx.model.Comment

internal class CommentsFragmentCommentsAdapterOnBindViewHolderClosure2(val adapter: CommentsFragment.CommentsAdapter, val item: Comment) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.mention(item.profile.username)
    }
}
