/*
 * Shows a scrollable grid or card list of posts that FeedViewModel loads for a path, a channel or
 * a collaboration. onCreate reads the arguments that newInstance packs into the Bundle.
 * onCreateView picks an adapter by column count, wires paging and a scale effect for visible
 * images, observes the ViewModel's LiveData and starts one load. The channel and collaboration
 * observers each call loadFeed, so posts load only after their header data arrives. A Community
 * observer patches the adapter's list on publish, update and delete events while the view exists.
 */
package se.velritec.artx.ui.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide

import java.util.Observable
import java.util.Observer

import kotlin.math.max
import kotlin.math.pow

import se.velritec.artx.ImageViewActivity
import se.velritec.artx.PostEditorActivity
import se.velritec.artx.R
import se.velritec.artx.databinding.FeedFragmentBinding
import se.velritec.artx.model.Channel
import se.velritec.artx.model.Collaboration
import se.velritec.artx.model.Community
import se.velritec.artx.model.DeletePostEvent
import se.velritec.artx.model.Feed
import se.velritec.artx.model.PublishPostEvent
import se.velritec.artx.model.UpdatePostEvent

/**
 * Open so a subclass can change getColumnCount, which decides both the adapter type and the grid
 * width.
 */
open class FeedFragment : Fragment() {
    lateinit var binding: FeedFragmentBinding

    private lateinit var viewModel: FeedViewModel
    private lateinit var viewAdapter: FeedAdapterBase
    private lateinit var path: String
    private var channelId: String? = null
    private var collabId: String? = null
    private var hideName: Boolean = false
    var scrollListener: ((Int) -> Unit)? = null
    open val showExtendedInfo: Boolean = false
    open val showHeader: Boolean = false
    /**
     * A publish event reloads the whole feed. An update that carries a post replaces the matching
     * item in place. An update without a post asks the ViewModel to refresh that id. A delete
     * removes every item with the id.
     */
    private val eventObserver = object: Observer {
        override fun update(observable: Observable?, event: Any?) {
            if (event is PublishPostEvent) {
                viewModel.loadFeed()
            } else if (event is UpdatePostEvent) {
                if (event.post != null) {
                    val items = viewAdapter.items
                    val index = items.indexOfFirst { it.id == event.post.id }
                    // An index of -1 means the post is not in the loaded feed, so the event is
                    // ignored.
                    if (index != -1) {
                        items[index] = event.post
                        viewAdapter.notifyDataSetChanged()
                    }
                } else {
                    viewModel.refreshPost(event.postId)
                }
            } else if (event is DeletePostEvent) {
                viewAdapter.items.removeAll { it.id == event.postId }
                viewAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // newInstance always stores a path, so "/posts" is used only when the fragment gets its
        // arguments some other way.
        path = args.getString(ARG_PATH) ?: "/posts"
        channelId = args.getString(ARG_CHANNEL_ID)
        collabId = args.getString(ARG_COLLAB_ID)
        hideName = args.getBoolean(ARG_HIDE_NAME)
        // Needed so onCreateOptionsMenu is called and can add the collaboration actions.
        setHasOptionsMenu(true)
    }

    open fun getColumnCount() : Int {
        return resources.getInteger(R.integer.grid_column_count)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        state: Bundle?
    ): View? {
        binding  = FeedFragmentBinding.inflate(inflater, container, false)
        // One column uses card items. Otherwise the grid adapter is told whether to hide names and
        // whether this is a collaboration feed (collabId non-null).
        viewAdapter =
            if (getColumnCount() == 1)
                FeedCardAdapter(mutableListOf(), Glide.with(this))
            else
                FeedAdapter(mutableListOf(), Glide.with(this), hideName, collabId != null)
        binding.gallery.apply {
            setHasFixedSize(true)
            layoutManager =
                GridLayoutManager(context, getColumnCount()).apply {
                    // View types 2 and 3 span the full row
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        // With 3 columns, an item of type 2 or 3 returns span 3 and fills its row,
                        // while each other item takes 1 of the 3 spans.
                        override fun getSpanSize(position: Int): Int {
                            return when (viewAdapter.getItemViewType(position)) {
                                2, 3 -> {
                                    getColumnCount()
                                }

                                else -> 1
                            }
                        }
                    }
                }
            // Use a custom adapter
            adapter = viewAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val layoutManager = binding.gallery.layoutManager as GridLayoutManager

                    // Positions 0 to items.size-1 are posts, so a visible position equal to
                    // items.size is the extra item after them. With 20 posts, position 20 coming
                    // into view calls loadMore.
                    val idx = layoutManager.findLastVisibleItemPosition()
                    if (idx == viewAdapter.items.size) {
                        viewModel.loadMore()
                    }
                    // The listener gets the list's total vertical scroll offset in pixels, not
                    // this scroll's dy.
                    scrollListener?.invoke(binding.gallery.computeVerticalScrollOffset())

                    updateScrollEffects()
                }
            })
            // Layout passes can move children without a scroll event, so the image scaling is
            // reapplied after each one.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    updateScrollEffects()
                }
            })
        }
        // The factory is needed because FeedViewModel takes constructor arguments. Scoping it to
        // this fragment keeps it across view recreation.
        viewModel = ViewModelProvider(this, factory).get(FeedViewModel::class.java).apply {
            feed.observe(viewLifecycleOwner, androidx.lifecycle.Observer<Feed> {
                // Any feed emission ends the pull-to-refresh spinner. A null feed shows an empty
                // list.
                binding.swipe.isRefreshing = false
                viewAdapter.hasMore = viewModel.hasMore
                viewAdapter.items = it?.items ?: mutableListOf()
                viewAdapter.notifyDataSetChanged()
            })
            channel.observe(viewLifecycleOwner, androidx.lifecycle.Observer<Channel> {
                viewAdapter.channel = it
                viewAdapter.notifyDataSetChanged()
                viewModel.loadFeed()
            })
            collabPost.observe(viewLifecycleOwner, androidx.lifecycle.Observer<Collaboration> {
                viewAdapter.collab = it
                viewAdapter.notifyDataSetChanged()
                viewModel.loadFeed()
                // Rebuilds the menu so onCreateOptionsMenu sees the new adapter.collab and adds
                // its actions.
                activity?.invalidateOptionsMenu()
            })
        }
        // Only one load starts here, and a channel id wins when both ids are given. The other two
        // paths reach loadFeed through their observers.
        if (channelId != null) {
            viewModel.loadChannel()
        } else if (collabId != null) {
            viewModel.loadCollab()
        } else {
            viewModel.loadFeed()
        }

        // Registered once per view and removed in onDestroyView, so events stop reaching this
        // adapter once the view is gone.
        Community.instance.addObserver(eventObserver)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Community.instance.deleteObserver(eventObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.swipe.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner started by the swipe is cleared by the feed observer.
                viewModel.loadFeed()
            }
        })
    }
    /**
     * Card layout only: each visible image grows with how far its centre lies below the screen's
     * middle. On a 2000 px screen, a centre at 1500 gives offset 500 and index 0.5, so the scale
     * is 1 + 0.5^1.5/10 ≈ 1.035. A centre at 2000 gives 1.1. Any centre above the middle stays at
     * 1.0.
     */
    fun updateScrollEffects() {
        if (viewAdapter is FeedAdapter) {
            return
        }
        val layoutManager = binding.gallery.layoutManager as? GridLayoutManager
        if (layoutManager != null) {
            for (i in 0 until layoutManager.childCount) {
                val child = layoutManager.getChildAt(i)
                if (child != null) {
                    val view = child.findViewById<ImageView>(R.id.image)
                    if (view != null) {
                        val location = IntArray(2)
                        view.getLocationOnScreen(location)
                        val y = location[1] + view.height / 2

                        val offset = max(0, y - view.resources.displayMetrics.heightPixels / 2).toFloat()
                        // heightPixels / 2 is integer division, and dividing the float offset by
                        // it gives a float ratio.
                        val index = offset / (view.resources.displayMetrics.heightPixels / 2)

                        view.scaleX = 1.0f + (index).pow(1.5f) / 10
                        view.scaleY = view.scaleX
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The collaboration is read when the menu is built, so both listeners use that value until
        // the next invalidateOptionsMenu.
        val collab = viewAdapter.collab
        if (collab != null) {
            menu.add(R.string.download).apply {
                setIcon(R.drawable.ic_download_24)
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        if (collab.post.resource != null) {
                            // Skipped when the post has no resource. The name joins the author's
                            // username and the current millisecond time, so repeated downloads get
                            // different names.
                            ImageViewActivity.start(requireContext(), collab.post.resource,
                                "${collab.post.profile.username}-${System.currentTimeMillis()}")
                        }
                        return true
                    }
                })
            }

            menu.add(R.string.title_new_post).apply {
                setIcon(R.drawable.ic_post_add)
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        // Opens the editor for a new post in this collaboration, passing its
                        // collab id and the collaboration post's id.
                        PostEditorActivity.start(requireContext(), collab.post.collabId, collab.post.id)
                        return true
                    }
                })
            }
        }
    }

    private var factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The values come from onCreate, which runs before onCreateView first uses this
            // factory. The unchecked cast assumes FeedViewModel is the only class requested.
            return FeedViewModel(path, channelId, collabId) as T
        }
    }

    companion object {
        private const val ARG_PATH = "path"
        private const val ARG_CHANNEL_ID = "channel_id"
        private const val ARG_COLLAB_ID = "collab_id"
        private const val ARG_HIDE_NAME = "hide_name"

        /**
         * Null ids are stored as null entries, and getString reads them back as null. That leaves
         * a plain path feed.
         */
        fun newInstance(
            path: String,
            channelId: String? = null,
            collabId: String? = null,
            hideName: Boolean = false
        ) =
            FeedFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PATH, path)
                    putString(ARG_CHANNEL_ID, channelId)
                    putString(ARG_COLLAB_ID, collabId)
                    putBoolean(ARG_HIDE_NAME, hideName)
                }
            }
    }
}
