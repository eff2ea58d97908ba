package se.velritec.artx

import se.velritec.artx.model.Community
import se.velritec.artx.model.Post
import se.velritec.artx.ui.post.PollView

class PostViewActivityUpdateClosure12(private val post: Post): PollView.PollViewListener {

    override fun onVote(index: Int) {
        Community.instance.addVote(post, index)
    }

    override fun onRemoveVote() {
        Community.instance.removeVote(post)
    }

    override fun onClickQuestion() {
    }

}
