package se.velritec.artx.ui.comments

import android.content.Context
import android.view.inputmethod.InputMethodManager

internal class CommentsFragmentCommentsAdapterMentionClosure(val adapter: CommentsFragment.CommentsAdapter) : Runnable {
    override fun run() {
        (adapter.fragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(adapter.fragment.binding.newComment,
                InputMethodManager.SHOW_IMPLICIT)
    }
}
