/*
 * Shows a list of posts in a RecyclerView, with an optional header row above them and a footer
 * row. The view type picks the row: a post tile, a channel or collab header, or a loading footer.
 * Post data, the header source and the header flag come from FeedAdapterBase. Tiles load images
 * through the injected Glide RequestManager and clear them when recycled. Tapping a name, image or
 * header image starts ProfileActivity or PostViewActivity with an id or username extra.
 */
package se.velritec.artx.ui.feed

import android.content.Intent
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

import se.velritec.artx.PostViewActivity
import se.velritec.artx.ProfileActivity
import se.velritec.artx.R
import se.velritec.artx.databinding.ChannelHeaderBinding
import se.velritec.artx.databinding.CollabHeaderBinding
import se.velritec.artx.databinding.FeedTileBinding
import se.velritec.artx.databinding.LoadingFooterBinding
import se.velritec.artx.model.Post
import se.velritec.artx.ui.linkifyTags
import se.velritec.artx.utils.relativeDateText

/**
 * hideName hides the author name on every tile, and hideTitle hides the tile title row. The glide
 * manager handles tile images only; the header images use Glide.with on their own views.
 */
class FeedAdapter(
    items: MutableList<Post>,
    private val glide: RequestManager,
    private val hideName: Boolean,
    private val hideTitle: Boolean = false
) : FeedAdapterBase(items) {

    @Override
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        // View type 1 gives a post tile and 2 gives a header. Any other value, 0 included, gives a
        // loading footer.
        return when (viewType) {
            1 -> {
                val b = FeedTileBinding.inflate(LayoutInflater.from(context), parent, false)
                ViewHolder(b)
            }
            2 -> {
                // The header kind is fixed when the holder is created: a non-null channel gives a
                // channel header, otherwise a collab header.
                if (channel != null) {
                    val b = ChannelHeaderBinding.inflate(LayoutInflater.from(context), parent, false)
                    ChannelHeaderViewHolder(b)
                } else {
                    val b = CollabHeaderBinding.inflate(LayoutInflater.from(context), parent, false)
                    CollabHeaderViewHolder(b)
                }
            }
            else -> {
                val b = LoadingFooterBinding.inflate(LayoutInflater.from(context), parent, false)
                FooterViewHolder(b)
            }
        }
    }

    @Override
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder -> {
                // With a header at adapter position 0, the list is shifted by one, so adapter
                // position 3 binds items[2]. Footer holders match no branch and get no binding.
                holder.bindView(if (hasHeader) position - 1 else position)
            }
            is ChannelHeaderViewHolder -> {
                // If channel is null at bind time, the header keeps whatever it showed before.
                channel?.let {
                    holder.binding.run {
                        name.text = it.name
                        description.text = it.description
                        about.text = it.about
                        // When there is no about text, the view is collapsed so it leaves no empty
                        // gap.
                        about.visibility = if (it.about == null) View.GONE else View.VISIBLE

                        val radius = channelImage.resources.getDimensionPixelSize(R.dimen.image_corner_radius)
                        Glide.with(holder.binding.channelImage)
                            .load(it.channelImageUri)
                            .transform(RoundedCorners(radius))
                            .into(holder.binding.channelImage)
                    }
                }
            }
            is CollabHeaderViewHolder -> {
                // A null collab leaves the collab header unbound.
                collab?.let {
                    val post = it.post
                    holder.binding.run {
                        title.text = post.title
                        title.linkifyTags()
                        description.text = post.description
                        description.linkifyTags()
                        // The username is put into the created_by string and then linkified, the
                        // same way as the title and description.
                        createdBy.text = createdBy.resources.getString(R.string.created_by, post.profile.username)
                        createdBy.linkifyTags()
                        createdAt.text = relativeDateText(createdAt.context, post.time)

                        val radius = collabImage.resources.getDimensionPixelSize(R.dimen.image_corner_radius)
                        Glide.with(holder.binding.collabImage)
                            .load(post.resource?.mediumUri)
                            .transform(CenterCrop(), RoundedCorners(radius))
                            .into(holder.binding.collabImage)
                        holder.binding.collabImage.setOnClickListener {
                            val intent = Intent(holder.binding.collabImage.context, PostViewActivity::class.java).apply {
                                putExtra("post_id", post.id)
                            }
                            holder.binding.collabImage.context.startActivity(intent)
                        }

                        // With zero remixes, a prompt replaces the count string.
                        if (it.remixCount == 0) {
                            remixCount.setText(R.string.collab_no_remixes_prompt)
                        } else {
                            remixCount.text = remixCount.context.getString(R.string.remix_count, it.remixCount)
                        }
                    }
                }
            }
        }
    }

    @Override
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is ViewHolder) {
            // Clearing cancels any pending load, so a reused tile never gets a late image from the
            // post it showed before.
            glide.clear(holder.binding.image)
            holder.binding.image.setImageDrawable(null)
        }
    }

    inner class ViewHolder(val binding: FeedTileBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindView(position: Int) {
            // Here position is already an index into items, not an adapter position.
            val post = items[position]

            binding.apply {
                name.text = post.profile.username
                time.text = relativeDateText(time.context, post.time)

                name.setOnClickListener {
                    val intent = Intent(name.context, ProfileActivity::class.java).apply {
                        // The username is read from items when the user clicks, not from the post
                        // captured at bind.
                        putExtra("username", items[position].profile.username)
                    }
                    name.context.startActivity(intent)
                }
                name.visibility = if (hideName) View.GONE else View.VISIBLE

                if (hideTitle) {
                    title.visibility = View.GONE
                } else {
                    title.visibility = View.VISIBLE
                    // The title is only made clickable when linkifying returns a Spannable, so
                    // plain titles keep the default movement method.
                    val sequence = linkifyTags(title.context, post.title)
                    if (sequence is Spannable) {
                        title.movementMethod = LinkMovementMethod()
                    }
                    title.text = sequence
                }

                if (post.resourceUrl != null) {
                    // Image post
                    imageContainer.visibility = View.VISIBLE
                    textContainer.visibility = View.GONE
                    title.visibility = if (hideTitle) View.GONE else View.VISIBLE

                    // A post counts as an image post only when resourceUrl is non-null.
                    var imageRequest = glide.load(post.resourceUrl)
                    if (post.sensitive) {
                        val radius = 15
                        // Sampling follows screen density, rounded: 2.625 becomes 3 and 1.5
                        // becomes 2. A density of 0.4 would round to 0 and is raised to 1.
                        val sampling = image.resources.displayMetrics.density.roundToInt().coerceAtLeast(1)
                        imageRequest = imageRequest.apply(RequestOptions.bitmapTransform(BlurTransformation(radius, sampling)))
                        sensitiveOverlay.visibility = View.VISIBLE
                    } else {
                        // The overlay is reset here because a reused holder may still show it from
                        // a sensitive post.
                        sensitiveOverlay.visibility = View.GONE
                    }
                    imageRequest.into(image)
                    image.visibility = View.VISIBLE
                    // textFade belongs to text posts, so it is hidden for images.
                    gifIndicator.visibility = if (post.isGif) View.VISIBLE else View.GONE
                    textFade.visibility = View.GONE
                } else {
                    // Text post
                    imageContainer.visibility = View.GONE
                    textContainer.visibility = View.VISIBLE

                    // A text post clears the image so a reused holder does not show an earlier
                    // post's picture behind the text preview.
                    glide.clear(image)
                    image.setImageDrawable(null)

                    // Hide the title since its contents are already used for the preview title
                    title.visibility = View.INVISIBLE

                    // Preview fields are set only on this branch. An image post leaves them stale
                    // but hidden inside textContainer.
                    previewTitle.text = post.title
                    previewDescription.text = post.description
                    textFade.visibility = View.VISIBLE
                }

                contentTypeIcon.setImageResource(post.contentTypeIcon)

                // The whole thumb opens the post. For text posts the uri extra is null, since
                // resourceUrl is null.
                thumb.setOnClickListener {
                    val intent = Intent(image.context, PostViewActivity::class.java).apply {
                        putExtra("post_id", post.id)
                        putExtra("uri", items[position].resourceUrl)
                    }
                    image.context.startActivity(intent)
                }
            }
        }
    }
}
