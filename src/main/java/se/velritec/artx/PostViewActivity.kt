/*
 * Shows one post whose id comes from the launching intent, rendering its image or GIF, text,
 * author, counts, channel, collab bar and poll, and routing taps to other screens. onCreate wires
 * listeners, then calls load, which asks Community.instance for the post; the result is stored in
 * post, drawn by update, and followed by invalidateOptionsMenu so the menu can choose owner or
 * visitor actions. An observer registered on Community.instance from onCreate until onDestroy
 * receives UpdatePostEvent and either applies the new post directly or reloads it. The private
 * classes at the end supply the sized placeholder, the collab edit listener, the poll callbacks
 * and the delete callback.
 */
package se.velritec.artx

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.util.Observable
import java.util.Observer
import se.velritec.artx.databinding.ActivityPostViewBinding
import se.velritec.artx.editor.EditorActivity
import se.velritec.artx.model.Community
import se.velritec.artx.model.Image
import se.velritec.artx.model.Post
import se.velritec.artx.model.UpdatePostEvent
import se.velritec.artx.ui.linkifyTags
import se.velritec.artx.ui.post.PollView
import se.velritec.artx.utils.relativeDateText

class PostViewActivity : ThemedActivity() {
    private lateinit var binding: ActivityPostViewBinding
    private lateinit var postId: String
    private var post: Post? = null

    /**
     * Events match against the loaded post's id, not postId, so before the first load sets post
     * the comparison is against null. An event carrying a post is applied directly, and one
     * without a post triggers a fresh fetch.
     */
    private val eventObserver = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            if (arg is UpdatePostEvent && arg.postId == post?.id) {
                if (arg.post != null) {
                    post = arg.post
                    // This is qualified to reach the activity's update(Post) rather than the
                    // Observer's own update method.
                    this@PostViewActivity.update(arg.post!!)
                } else {
                    load()
                }
            }
        }
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPostViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Missing extras or a value that is not a String throw here, so every caller must supply
        // POST_ID_EXTRA as a String.
        postId = intent.extras!![POST_ID_EXTRA] as String

        binding.likeBtn.setOnClickListener {
            // An empty myReactions means the user has not reacted yet, so the tap adds a reaction;
            // otherwise it removes one. Nothing happens before the post loads or when myReactions
            // is null.
            post?.myReactions?.let {
                if (it.isEmpty()) {
                    Community.instance.addReaction(post!!)
                } else {
                    Community.instance.removeReaction(post!!)
                }
            }
        }

        binding.reactionCount.setOnClickListener {
            binding.reactionCount.context.startActivity(
                Intent(binding.reactionCount.context, UserListActivity::class.java)
                    .apply {
                        // This uses postId from the intent rather than the loaded post, so the
                        // reaction list opens even before load finishes.
                        putExtra("path", "posts/$postId/reactions")
                    }
            )
        }

        binding.channelBtn.setOnClickListener {
            val channel = post?.channel ?: return@setOnClickListener
            val intent = Intent(this, FeedActivity::class.java)
            // The channel id "all" means no filter, so it yields "/posts", while an id such as
            // "abc" yields "/posts?channel=abc".
            intent.putExtra("feed_path", "/posts" + if (channel.id != "all") "?channel=${channel.id}" else "")
            intent.putExtra("title", channel.name)
            startActivity(intent)
        }

        binding.image.setOnClickListener {
            val currentPost = post ?: return@setOnClickListener
            if (currentPost.resource != null) {
                // The third argument joins the username and the current millisecond time, so it
                // differs on every tap.
                ImageViewActivity.start(this, currentPost.resource, currentPost.profile.username + "-" + System.currentTimeMillis())
            }
        }

        // LinkMovementMethod makes the clickable spans from linkifyTags and Linkify react to taps.
        binding.postTitle.movementMethod = LinkMovementMethod.getInstance()
        binding.postDescription.movementMethod = LinkMovementMethod.getInstance()

        // The observer is added after the fetch starts; the fetch itself brings current data.
        load()
        Community.instance.addObserver(eventObserver)
    }

    override
    fun onDestroy() {
        super.onDestroy()
        // This unregisters the observer, so the shared Community.instance stops holding and
        // calling into this destroyed activity.
        Community.instance.deleteObserver(eventObserver)
    }

    override
    /**
     * The menu is rebuilt from the current post. Before load, post is null, so the owner check
     * compares null with App.myProfileId, and load calls invalidateOptionsMenu to rebuild the menu
     * once data arrives.
     */
    fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(R.string.share)?.also {
            it.icon = ContextCompat.getDrawable(this, R.drawable.ic_share_24dp)
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            it.setOnMenuItemClickListener {
                // The shared text is a link formed from App.host and the post id, and the subject
                // names the author with an "@" prefix.
                post?.let { p ->
                    ShareCompat.IntentBuilder.from(this)
                        .setType("text/plain")
                        .setChooserTitle(R.string.share_post)
                        .setText("${App.host}/posts/${p.id}")
                        .setSubject(getString(R.string.post_by, "@" + p.profile.username))
                        .startChooser()
                }

                true
            }
        }

        val postProfileId = post?.profile?.id
        // Edit and Delete appear only when the author's profile id equals App.myProfileId; every
        // other case gets Report.
        if (postProfileId == App.myProfileId) {
            menu?.add(R.string.edit)?.also {
                it.icon = ContextCompat.getDrawable(this, R.drawable.ic_edit_24dp)
                it.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                it.setOnMenuItemClickListener {
                    val intent = Intent(this, PostEditorActivity::class.java)
                    intent.putExtra("post_id", post!!.id)
                    startActivityForResult(intent, UPDATE_REQUEST)
                    true
                }
            }

            menu?.add(R.string.delete)?.also {
                it.icon = ContextCompat.getDrawable(this, R.drawable.ic_delete_24dp)
                it.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                it.setOnMenuItemClickListener {
                    confirmDelete()
                    true
                }
            }
        } else {
            menu?.add(R.string.report)?.also {
                it.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                it.setOnMenuItemClickListener {
                    // Report does nothing until a post is loaded.
                    post?.id?.let { id ->
                        val intent = Intent(this, ReportActivity::class.java)
                        intent.putExtra("post_id", id)
                        startActivity(intent)
                    }
                    true
                }
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    private fun load() {
        Community.instance.loadPost(postId) {
            // The callback can arrive after the screen is closed, so it returns early to avoid
            // touching views.
            if (isFinishing || isDestroyed) return@loadPost
            // A null result keeps any earlier post and views, but the menu is still invalidated.
            if (it != null) {
                post = it
                update(it)
            }

            invalidateOptionsMenu()
        }
    }

    private fun update(post: Post) {
        // This guard is needed because update is also reached from the observer, which runs
        // outside load's own check.
        if (isFinishing || isDestroyed) return

        binding.progress.visibility = View.GONE
        binding.image.visibility = View.VISIBLE
        binding.info.visibility = View.VISIBLE
        // A liked post tints the heart with R.color.heart; otherwise it reuses the reaction
        // count's text color.
        binding.likeBtn.setColorFilter(if (post.likedByMe) ContextCompat.getColor(this, R.color.heart) else binding.reactionCount.currentTextColor)
        // The count picks the plural form and also fills the format argument, for example 1 giving
        // the singular string.
        binding.reactionCount.text = binding.reactionCount.resources.getQuantityString(R.plurals.post_reaction_count, post.reactionCount, post.reactionCount)
        if (post.disableComments) {
            binding.commentBtn.alpha = 0.4f
            binding.commentCount.setText(R.string.comments_disabled)
            binding.commentCount.alpha = 0.4f
            binding.commentCount.setOnClickListener(null)
            binding.commentBtn.setOnClickListener(null)
        } else {
            binding.commentCount.alpha = 1f
            binding.commentCount.text = binding.commentCount.resources.getQuantityString(R.plurals.post_comment_count, post.commentCount, post.commentCount)
            // The listener captures this call's post, and each update replaces it, so it always
            // opens comments for the latest data.
            val commentsListener = View.OnClickListener {
                val intent = Intent(this, CommentsActivity::class.java)
                intent.putExtra("post_id", post.id)
                intent.putExtra("post_profile_id", post.profile.id)
                startActivity(intent)
            }

            binding.commentBtn.setOnClickListener(commentsListener)
            binding.commentCount.setOnClickListener(commentsListener)
        }

        binding.image.adjustViewBounds = true
        // The image height is capped at 85% of the screen height, so a 2000 px tall screen allows
        // at most 1700 px.
        binding.image.maxHeight = resources.displayMetrics.heightPixels * 85 / 100
        // The placeholder is transparent (color 0) but reports the image's size, so the view
        // reserves its final shape before the bitmap arrives.
        val placeholder = post.resource?.let { ImageSizedPlaceholder(it, 0) }
        // largeUri is preferred and resourceUrl is the fallback; when both are null no image is
        // requested and the GIF indicator is left unchanged.
        var uri = post.resource?.largeUri ?: post.resourceUrl
        if (uri != null) {
            Glide.with(this)
                .load(uri)
                .placeholder(placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(object : CustomTarget<Drawable>() {
                    override
                    fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        binding.progress.visibility = View.GONE
                        binding.image.setImageDrawable(resource)
                        // For GIFs this first result stays on screen while loadGif fetches the
                        // original animated file.
                        if (post.isGif) {
                            loadGif()
                        }
                    }

                    override
                    // Left empty, so the view keeps its current drawable when the request is
                    // cleared.
                    fun onLoadCleared(placeholder: Drawable?) {
                    }
                })

            binding.gifIndicator.visibility = if (post.isGif) View.VISIBLE else View.GONE
        }

        if (post.channel != null) {
            // The channel name is shown with a "c/" prefix, so "sketch" becomes "c/sketch".
            binding.channelBtn.text = "c/" + post.channel!!.name
            binding.channelBtn.visibility = View.VISIBLE
        } else {
            binding.channelBtn.text = null
            binding.channelBtn.visibility = View.GONE
        }

        binding.postTitle.text = linkifyTags(this, post.title)
        // The title text is always set but hidden when blank.
        binding.postTitle.visibility = if (post.title.isNotBlank()) View.VISIBLE else View.GONE
        if (post.description.isNullOrBlank()) {
            binding.postDescription.visibility = View.GONE
        } else {
            binding.postDescription.visibility = View.VISIBLE
            binding.postDescription.text = linkifyTags(this, post.description)
            // Extra web, email and phone links are added only when the post sets linkify.
            if (post.linkify) {
                Linkify.addLinks(binding.postDescription, Linkify.ALL)
            }
        }

        binding.username.text = post.profile.username
        binding.name.text = post.profile.name
        if (post.profile.profileImage != null) {
            post.profile.profileImage!!.thumbUri?.let {
                Glide.with(this)
                    .load(it)
                    .circleCrop()
                    .into(binding.profileImage)
            }
        }

        // The avatar, display name and username all open the same profile.
        binding.profileImage.setOnClickListener { launchProfile(post.profile.username) }
        binding.name.setOnClickListener { launchProfile(post.profile.username) }
        binding.username.setOnClickListener { launchProfile(post.profile.username) }

        binding.createdAt.text = relativeDateText(this, post.time)

        if (post.collabId != null) {
            binding.collabBar.visibility = View.VISIBLE

            binding.collabOpenBtn.setOnClickListener {
                val intent = Intent(this, FeedActivity::class.java)
                intent.putExtra("collab_id", post.collabId)
                // The collab feed is filtered by collab_id, and the id is also passed on its own.
                intent.putExtra("feed_path", "/posts?collab_id=" + post.collabId)
                startActivity(intent)
            }

            if (post.parentId != null) {
                binding.collabBaseBtn.setOnClickListener {
                    val intent = Intent(this, PostViewActivity::class.java)
                    // The parent post opens in a new instance of this same activity.
                    intent.putExtra(POST_ID_EXTRA, post.parentId)
                    startActivity(intent)
                }
            } else {
                binding.collabBaseBtn.visibility = View.GONE
            }

            binding.collabPostBtn.setOnClickListener {
                // This starts a new post in the same collab, with this post passed as the second
                // argument.
                PostEditorActivity.start(this, post.collabId, post.id)
            }
            binding.collabEditBtn.setOnClickListener(EditCollabImage(this, post))
        } else {
            binding.collabBar.visibility = View.GONE
        }

        if (post.poll != null) {
            binding.poll.visibility = View.VISIBLE
            // A poll post shows the poll in place of the image container.
            binding.imageContainer.visibility = View.GONE
            binding.poll.poll = post.poll!!
            binding.poll.listener = PostPollListener(post)
        }
    }

    /**
     * The GIF is fetched from originalUri; a post without one keeps the still image.
     */
    private fun loadGif() {
        val uri = post?.resource?.originalUri ?: return

        binding.progress.visibility = View.VISIBLE
        // The progress view stays visible at 30% opacity over the still image while the animation
        // downloads, then fades out on completion.
        binding.progress.alpha = 0.3f
        Glide.with(this)
            .load(uri)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(object : CustomTarget<Drawable>() {
                override
                fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    binding.progress.animate().alpha(0f)
                    binding.image.setImageDrawable(resource)
                    // The GIF badge fades once the animation is showing, and the as? cast starts
                    // playback only when Glide returned a GifDrawable.
                    binding.gifIndicator.animate().alpha(0f)
                    (resource as? GifDrawable)?.start()
                }

                override
                fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    private fun launchProfile(username: String) {
        val intent = Intent(this, ProfileActivity::class.java)
        intent.putExtra("username", username)
        startActivity(intent)
    }

    private fun confirmDelete() {
        // Deletion runs only from the positive button; cancelling or dismissing does nothing.
        AlertDialog.Builder(this)
            .setMessage(R.string.delete_confirm)
            .setPositiveButton(R.string.delete) { _, _ ->
                deletePost()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setCancelable(true)
            .show()
    }

    private fun deletePost() {
        val post = post ?: return
        // The progress dialog cannot be cancelled, so it stays until CloseAfterPostDeleted
        // dismisses it.
        val progress = ProgressDialog.show(this, null, getString(R.string.delete_in_progress), false, false)
        Community.instance.deletePost(post.id, CloseAfterPostDeleted(progress, this))
    }

    companion object {
        /**
         * Key under which callers, including this activity for collab parents, pass the post id.
         */
        const val POST_ID_EXTRA = "post_id"
        /**
         * Request code used when opening PostEditorActivity from the Edit item.
         */
        private const val UPDATE_REQUEST = 1
    }
}

/**
 * A ColorDrawable that reports the image's own width and height as its intrinsic size; with
 * adjustViewBounds, a 1200 by 800 image keeps a 3:2 box while loading.
 */
private class ImageSizedPlaceholder(
    private val resource: Image,
    color: Int
): ColorDrawable(color) {

    override fun getIntrinsicWidth() = resource.width
    override fun getIntrinsicHeight() = resource.height

}

/**
 * Opens EditorActivity on the post's original file and MIME type, tagging the collab id and this
 * post as parent; a post without a resource ignores the tap.
 */
private class EditCollabImage(
    private val activity: PostViewActivity,
    private val post: Post): View.OnClickListener {

    override fun onClick(view: View) {
        post.resource?.let {
            Intent(activity, EditorActivity::class.java).apply {
                setDataAndType(it.originalUri, it.mimeType)
                putExtra("collab_id", post.collabId)
                putExtra("parent_id", post.id)
                activity.startActivity(this)
            }
        }
    }

}

/**
 * Forwards poll votes and vote removals for the post it was built with to Community.instance, and
 * ignores taps on the question.
 */
private class PostPollListener(private val post: Post): PollView.PollViewListener {

    override fun onVote(index: Int) {
        Community.instance.addVote(post, index)
    }

    override fun onRemoveVote() {
        Community.instance.removeVote(post)
    }

    override fun onClickQuestion() {
    }

}

/**
 * A function object handed to Community.instance.deletePost that receives the success flag and
 * closes the progress dialog for this activity.
 */
private class CloseAfterPostDeleted(
    private val progress: ProgressDialog,
    private val activity: PostViewActivity
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // Once the activity is destroyed, all dialog and toast work is skipped.
        if (activity.isDestroyed) return
        progress.dismiss()
        if (success) {
            // Close the view after deleting a post.
            activity.finish()
        } else {
            // On failure the screen stays open and a long toast reports the error.
            Toast.makeText(activity, R.string.error_delete_post_failed, Toast.LENGTH_LONG).show()
        }
    }

}
