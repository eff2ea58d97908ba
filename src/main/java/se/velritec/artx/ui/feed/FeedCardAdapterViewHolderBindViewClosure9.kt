package se.velritec.artx.ui.feed

import android.view.View
import se.velritec.artx.model.Post

class FeedCardAdapterViewHolderBindViewClosure9 internal constructor(
    private val holder: FeedCardAdapter.ViewHolder,
    private val post: Post
) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.open(holder.binding.image.context, post)
    }
}
