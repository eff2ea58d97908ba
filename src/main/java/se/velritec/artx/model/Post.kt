/*
 * Models one post: fixed author, time, content and permission fields, plus mutable poll, counts,
 * comments and reaction fields that can change in place. Getters derive liked state, GIF detection
 * and an icon.
 */
package se.velritec.artx.model

import android.net.Uri
import se.velritec.artx.R
import java.util.Date

data class Post(
        val id: String,
        val profile: Profile,
        val time: Date,
        val type: String,
        val title: String,
        val description: String? = null,
        val resource: Image? = null,
        val resourceUrl: Uri? = null,
        val channelId: String? = null,
        val channel: Channel? = null,
        val sensitive: Boolean,
        val allowDownload: Boolean,
        val disableComments: Boolean,
        val allowCollaboration: Boolean,
        val collabId: String? = null,
        val parentId: String? = null,
        var poll: Poll? = null,
        var linkify: Boolean = false,
        var reactionCount: Int = 0,
        var commentCount: Int = 0,
        var comments: PagedItems<Comment>? = null,
        var myReactions: List<String>? = null,
        var reactionPending: Boolean = false
) {
    /**
     * True when the reaction list has an entry; null or empty counts as not liked.
     */
    val likedByMe: Boolean get() = !myReactions.isNullOrEmpty()
    /**
     * Needs mimeType to equal exactly "gif"; a null resource gives false.
     */
    val isGif: Boolean get() = resource?.mimeType == "gif"
    /**
     * Image posts get the collab icon whenever collabId is set; unknown types return 0.
     */
    val contentTypeIcon: Int get() = when(type) {
        "text" -> R.drawable.ic_text_24
        "image" -> if (collabId != null) R.drawable.ic_collab_24 else R.drawable.ic_image_24dp
        "poll" -> R.drawable.ic_poll_24dp
        else -> 0
    }
}
