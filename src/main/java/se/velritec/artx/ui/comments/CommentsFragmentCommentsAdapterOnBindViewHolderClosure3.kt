package se.velritec.artx.ui.comments

import android.content.Intent
import android.view.View

import se.velritec.artx.ProfileActivity

internal class CommentsFragmentCommentsAdapterOnBindViewHolderClosure3(val adapter: CommentsFragment.CommentsAdapter, val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(adapter.fragment.activity, ProfileActivity::class.java)
        intent.putExtra("username", adapter.items[position].profile.username)
        adapter.fragment.startActivity(intent)
    }
}
