/*
 * Holds one feed's state for a screen and fills it through the shared `Community.instance` loader.
 * Callbacks from `loadFeed`, `loadPost`, `loadChannel` and `loadCollaboration` write into private
 * `MutableLiveData`, which is exposed read-only. A single `isLoading` flag lets only one feed
 * request run at a time, and `loadMore` builds on `loadFeed` to append the next page.
 * `refreshPost` swaps one post inside the current list and re-emits the same feed.
 */
package se.velritec.artx.ui.feed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.velritec.artx.model.Channel
import se.velritec.artx.model.Collaboration
import se.velritec.artx.model.Community
import se.velritec.artx.model.Feed
import se.velritec.artx.model.Post

/**
 * `path` is the feed passed to `Community.loadFeed`; `loadChannel` and `loadCollab` do nothing
 * when their id is null.
 */
class FeedViewModel(private val path: String, private val channelId: String? = null, private val collabId: String? = null) : ViewModel() {

    private val _feed: MutableLiveData<Feed> by lazy {
        MutableLiveData<Feed>()
    }
    private val _channel: MutableLiveData<Channel> by lazy {
        MutableLiveData<Channel>()
    }
    private val _collab: MutableLiveData<Collaboration> by lazy {
        MutableLiveData<Collaboration>()
    }

    val feed: LiveData<Feed>
        get() = _feed
    val channel: LiveData<Channel>
        get() = _channel
    val collabPost: LiveData<Collaboration>
        get() = _collab

    /**
     * Set before each feed request and cleared in its callback, whether or not a response came
     * back.
     */
    private var isLoading = false
    val hasMore: Boolean
        get() = feed.value?.next != null

    /** Loads a feed page; with pagingInfo set, the page is appended to the current feed */
    fun loadFeed(pagingInfo: String? = null) {
        // Any call made while a request is in flight is dropped, including a first load.
        if (isLoading) return

        isLoading = true
        Community.instance.loadFeed(path, pagingInfo) { response: Feed? ->
            isLoading = false
            // A null response leaves the current feed as it was.
            if (response != null) {
                // If 20 items are shown with next "p2", `loadMore` passes "p2`; a reply of 20
                // items with next null gives 40 items, and `hasMore` becomes false.
                if (pagingInfo != null && _feed.value != null)
                    _feed.value = Feed(
                        ((_feed.value?.items ?: ArrayList()) + response.items).toMutableList(),
                        response.next
                    )
                else _feed.value = response
            }
        }
    }

    /** Loads the next feed page, if there is one */
    fun loadMore() {
        if (isLoading) return
        if (feed.value?.next != null) loadFeed(feed.value?.next)
    }

    fun refreshPost(postId: String) {
        // Nothing is requested if there is no feed yet or the post is not in it.
        val items = feed.value?.items ?: return
        val post = items.firstOrNull { it.id == postId } ?: return
        Community.instance.loadPost(post.id) { newPost: Post? ->
            if (newPost != null) {
                // The index is looked up again at callback time, because pages may have been
                // appended in the meantime.
                val idx = items.indexOfFirst { it.id == postId }
                if (idx != -1) {
                    // The list is changed in place, so the same `Feed` is assigned again to notify
                    // observers.
                    items[idx] = newPost
                    _feed.value = feed.value
                }
            }
        }
    }

    fun loadChannel() {
        if (channelId != null)
            Community.instance.loadChannel(channelId) { _channel.value = it }
    }

    fun loadCollab() {
        if (collabId != null)
            Community.instance.loadCollaboration(collabId) { _collab.value = it }
    }
}
