/*
 * Lays out a RecyclerView feed of posts with an optional header row, shown when a channel or
 * collaboration is set, and an optional loading row at the end while hasMore is true. getItemCount
 * and getItemViewType share this layout: header first, then posts, then the loader. Subclasses
 * create and bind the view holders.
 */
package se.velritec.artx.ui.feed

import androidx.recyclerview.widget.RecyclerView

import se.velritec.artx.databinding.ChannelHeaderBinding
import se.velritec.artx.databinding.CollabHeaderBinding
import se.velritec.artx.databinding.LoadingFooterBinding
import se.velritec.artx.model.Channel
import se.velritec.artx.model.Collaboration
import se.velritec.artx.model.Post

abstract class FeedAdapterBase(
    var items: MutableList<Post>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var hasMore = true
    var channel: Channel? = null
    var collab: Collaboration? = null

    val hasHeader: Boolean get() = channel != null || collab != null

    /**
     * For example, 3 posts with a header and hasMore give 3 + 1 + 1 = 5 rows.
     */
    override fun getItemCount() = items.size + (if (hasMore) 1 else 0) + (if (hasHeader) 1 else 0)

    override fun getItemViewType(position: Int): Int {
        // Without a header, shift positions so the first item still maps past index 0
        val offset = if (hasHeader) 0 else 1
        // With 3 posts and no header, position 0 becomes 1 (a post) and position 3 becomes 4, the
        // loader.
        val adjusted = position + offset
        return when {
            adjusted == 0 -> TYPE_HEADER
            // This row exists only when hasMore adds it; otherwise the last position is a post.
            adjusted == items.size + 1 -> TYPE_LOADER
            else -> TYPE_ITEM
        }
    }

    // ── ViewHolder classes ────────────────────────────────────────────────────

    inner class CollabHeaderViewHolder(val binding: CollabHeaderBinding) : RecyclerView.ViewHolder(binding.root)
    inner class ChannelHeaderViewHolder(val binding: ChannelHeaderBinding) : RecyclerView.ViewHolder(binding.root)
    inner class FooterViewHolder(val binding: LoadingFooterBinding) : RecyclerView.ViewHolder(binding.root)

    // ── Companion ─────────────────────────────────────────────────────────────

    companion object {
        /**
         * These are the values getItemViewType returns, for subclasses to switch on when creating
         * holders.
         */
        const val TYPE_ITEM   = 1
        const val TYPE_HEADER = 2
        const val TYPE_LOADER = 3
    }
}
