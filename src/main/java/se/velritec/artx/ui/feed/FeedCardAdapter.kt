/*
 * Binds feed posts into card views for a RecyclerView, using Glide for avatars and post images and
 * a loading footer for any other view type. onBindViewHolder shifts the adapter position by one
 * when the inherited channel is set, then bindView reads that post from the shared items list and
 * fills text, visibility and click listeners. Taps launch profile, channel, comment, reaction-list
 * and post activities, or call Community.instance to change reactions and poll votes. Title, poll
 * question and image taps all go through open. onViewRecycled cancels image loads so a reused card
 * does not keep an earlier post's pictures.
 */
package se.velritec.artx.ui.feed

import android.content.Context
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import se.velritec.artx.CommentsActivity
import se.velritec.artx.FeedActivity
import se.velritec.artx.PostViewActivity
import se.velritec.artx.ProfileActivity
import se.velritec.artx.R
import se.velritec.artx.UserListActivity
import se.velritec.artx.databinding.FeedCardBinding
import se.velritec.artx.databinding.LoadingFooterBinding
import se.velritec.artx.model.Community
import se.velritec.artx.model.Post
import se.velritec.artx.ui.linkifyTags
import se.velritec.artx.ui.post.PollView
import se.velritec.artx.utils.relativeDateText
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

class FeedCardAdapter(
        items: MutableList<Post>,
        private val glide: RequestManager
) : FeedAdapterBase(items) {

    /**
     * Shared by title taps, poll question taps and OpenPost; passes the post id and the resource
     * URL, which may be null, as extras.
     */
    internal fun open(ctx: Context, post: Post) {
        val intent = Intent(ctx, PostViewActivity::class.java)
        intent.putExtra("post_id", post.id)
        intent.putExtra("uri", post.resourceUrl)
        ctx.startActivity(intent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        // Only view type 1 gets a post card; any other value inflates the loading footer.
        return if (viewType == 1) {
            val binding = FeedCardBinding.inflate(layoutInflater, parent, false)
            ViewHolder(binding)
        } else {
            val footerBinding = LoadingFooterBinding.inflate(layoutInflater, parent, false)
            FooterViewHolder(footerBinding)
        }
    }

    /**
     * Inner so it can reach items, glide and open; adapter exposes the outer instance so OpenPost
     * can call open.
     */
    inner class ViewHolder(val binding: FeedCardBinding) : RecyclerView.ViewHolder(binding.root) {
        val adapter get() = this@FeedCardAdapter

        fun bindView(position: Int) {
            // Caps the card width at the screen width in pixels, e.g. 1200 on a 1080-pixel screen
            // becomes 1080; negative values such as MATCH_PARENT are smaller and stay as they are.
            itemView.layoutParams.width = min(itemView.layoutParams.width, itemView.resources.displayMetrics.widthPixels)
            // position was already shifted by onBindViewHolder, so it indexes items directly.
            val post = items[position]
            binding.name.text = post.profile.name
            binding.username.text = post.profile.username
            binding.username.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val intent = Intent(binding.username.context, ProfileActivity::class.java)
                    // Reads items[position] when tapped rather than the captured post, so it uses
                    // whatever the list holds at that index at click time.
                    intent.putExtra("username", items[position].profile.username)
                    binding.username.context.startActivity(intent)
                }
            })


            binding.time.text = relativeDateText(binding.time.context, post.time)
            val channel = post.channel
            if (channel != null) {
                val channelBtn = binding.channelBtn
                channelBtn.text = "c/" + channel.name
                channelBtn.visibility = View.VISIBLE
                binding.channelBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        val intent = Intent(channelBtn.context, FeedActivity::class.java)
                        // The id "all" gives the plain "/posts" path; any other id, e.g. "art",
                        // gives "/posts?channel=art".
                        intent.putExtra("feed_path", "/posts" + if (channel.id == "all") "" else "?channel=" + channel.id)
                        intent.putExtra("title", channel.name)
                        channelBtn.context.startActivity(intent)
                    }
                })
            } else {
                // Clearing and hiding the button keeps a reused card from showing a previous
                // post's channel.
                binding.channelBtn.text = null
                binding.channelBtn.visibility = View.GONE
            }

            binding.title.visibility = if (post.title.isNotBlank()) View.VISIBLE else View.GONE
            // LinkMovementMethod makes the spans added by linkifyTags respond to taps.
            binding.title.movementMethod = LinkMovementMethod()
            binding.title.text = linkifyTags(binding.title.context, post.title)

            binding.title.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    open(binding.title.context, post)
                }
            })
            // A null or blank description hides the view.
            binding.description.visibility = if (post.description?.isNotBlank() == true) View.VISIBLE else View.GONE
            binding.description.movementMethod = LinkMovementMethod()
            binding.description.text = post.description?.let { linkifyTags(binding.title.context, it) }
            // Extra link types are added only when the post asks for them.
            if (post.linkify) {
                Linkify.addLinks(binding.description, Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS or Linkify.MAP_ADDRESSES or Linkify.WEB_URLS)
            }

            // With comments disabled both views are dimmed and their listeners removed, so taps do
            // nothing.
            if (post.disableComments) {
                binding.commentBtn.alpha = 0.4f
                binding.commentCount.setText(R.string.comments_disabled)
                binding.commentCount.alpha = 0.4f
                binding.commentCount.setOnClickListener(null)
                binding.commentBtn.setOnClickListener(null)
            } else {
                binding.commentBtn.alpha = 1f
                binding.commentCount.alpha = 1f
                // The count is passed twice: once to choose the plural form and once as the format
                // argument.
                binding.commentCount.text = binding.commentCount.resources.getQuantityString(R.plurals.post_comment_count, post.commentCount, post.commentCount)
                val commentClickListener = OpenComments(post)
                binding.commentCount.setOnClickListener(commentClickListener)
                binding.commentBtn.setOnClickListener(commentClickListener)
            }

            // update sets the reaction count, heart tint and poll state from the post.
            update(post)
            binding.likeBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // A null myReactions makes the tap do nothing; an empty list adds a reaction,
                    // any other list removes it.
                    val myReactions = post.myReactions
                    if (myReactions != null) {
                        if (myReactions.isEmpty()) {
                            Community.instance.addReaction(post)
                        } else {
                            Community.instance.removeReaction(post)
                        }
                    }
                }
            })
            binding.reactionCount.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val intent = Intent(binding.reactionCount.context, UserListActivity::class.java)
                    // Builds a path such as "posts/42/reactions" for the user list.
                    intent.putExtra("path", "posts/" + post.id + "/reactions")
                    binding.reactionCount.context.startActivity(intent)
                }
            })
            glide
                    .load(post.profile.profileImageUri)
                    .circleCrop()
                    .into(binding.profileImage)
            binding.profileImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val intent = Intent(binding.profileImage.context, ProfileActivity::class.java)
                    intent.putExtra("username", items[position].profile.username)
                    binding.profileImage.context.startActivity(intent)
                }
            })

            // A post without a resource URL shows no image section at all.
            if (post.resourceUrl != null) {
                binding.image.setOnClickListener(OpenPost(this, post))

                binding.imageContainer.visibility = View.VISIBLE
                binding.imageContainer.requestLayout()
                binding.sensitiveOverlay.visibility = if (post.sensitive) View.VISIBLE else View.GONE
                binding.gifIndicator.visibility = if (post.isGif) View.VISIBLE else View.GONE
                binding.collabIndicator.visibility = if (post.collabId != null) View.VISIBLE else View.GONE

                val request = glide.load(post.resourceUrl)
                if (post.sensitive) {
                    // The sampling factor follows screen density rounded to a whole number and
                    // never drops below 1, e.g. density 2.625 gives 3 and 0.75 gives 1; 25 is the
                    // blur radius.
                    val pixels = binding.image.resources.displayMetrics.density.roundToInt().coerceAtLeast(1)
                    request.apply(RequestOptions.bitmapTransform(BlurTransformation(25,  pixels)))
                }
                request.into(binding.image)

            } else {
                // Cancelling the load and clearing the drawable stops a reused card from showing
                // an earlier post's image.
                glide.clear(binding.image)
                binding.image.setImageDrawable(null)
                binding.image.setOnClickListener(null)
                binding.imageContainer.visibility = View.GONE
            }

            // Assigned before the null check, so a post without a poll also passes null to the
            // view.
            binding.poll.poll = post.poll
            if (post.poll != null) {
                binding.poll.visibility = View.VISIBLE
                binding.poll.listener = object : PollView.PollViewListener {
                    override fun onVote(index: Int) {
                        Community.instance.addVote(post, index)
                    }

                    override fun onRemoveVote() {
                        Community.instance.removeVote(post)
                    }

                    override fun onClickQuestion() {
                        open(binding.poll.context, post)
                    }
                }

            } else {
                binding.poll.visibility = View.GONE
                // Removing the listener keeps votes from reaching a post bound earlier to this
                // card.
                binding.poll.listener = null
            }
        }

        private fun update(post: Post) {
            binding.reactionCount.text = binding.reactionCount.resources.getQuantityString(R.plurals.post_reaction_count, post.reactionCount, post.reactionCount)
            // Liked posts tint the heart with the heart colour; otherwise it takes the reaction
            // count's text colour.
            binding.likeBtn.setColorFilter(if (post.likedByMe) ContextCompat.getColor(binding.likeBtn.context, R.color.heart) else binding.reactionCount.currentTextColor)
            binding.poll.update()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            // With a channel set, adapter positions run one ahead of items, so position 3 binds
            // items[2]; footer holders are not bound here.
            holder.bindView(if (channel != null) position - 1 else position)
        }
    }

    /**
     * Cancels both Glide loads and clears the drawables before the holder is reused.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        when (holder) {
            is ViewHolder -> {
                glide.clear(holder.binding.image)
                glide.clear(holder.binding.profileImage)
                holder.binding.image.setImageDrawable(null)
                holder.binding.profileImage.setImageDrawable(null)
            }
        }
    }
}

/**
 * One instance serves both the comment count and the comment button; passes the post id and the
 * author's profile id.
 */
private class OpenComments(private val post: Post) : View.OnClickListener {

    override fun onClick(view: View) {

        val intent = Intent(view.context, CommentsActivity::class.java)
        intent.putExtra("post_id", post.id)
        intent.putExtra("post_profile_id", post.profile.id)

        view.context.startActivity(intent)

    }
}

/**
 * Keeps the holder to reach the adapter's open through its adapter property, using the image
 * view's context.
 */
private class OpenPost(
    private val holder: FeedCardAdapter.ViewHolder,
    private val post: Post
) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.open(holder.binding.image.context, post)
    }
}
