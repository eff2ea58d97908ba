package se.velritec.artx.ui.comments

import android.view.View

internal class CommentsFragmentCommentsAdapterOnBindViewHolderClosure7(val adapter: CommentsFragment.CommentsAdapter, val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.showCommentMenu(position)
    }
}
