package se.velritec.artx.ui.comments

import android.view.View

internal class CommentsFragmentCommentsAdapterOnBindViewHolderClosure6(val adapter: CommentsFragment.CommentsAdapter, val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.showCommentMenu(position)
    }
}
