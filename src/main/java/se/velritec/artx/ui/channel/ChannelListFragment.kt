/*
 * Shows channels in a grid and opens a feed for the channel the user taps. onCreateView builds the
 * adapter with an empty list and sets up the RecyclerView. onActivityCreated gets the view model
 * and observes its channel list. Each update replaces the adapter's items with a built-in "all"
 * entry followed by the loaded channels. A swipe-to-refresh gesture asks the view model to load
 * again, and the observer then turns the spinner off.
 */
package se.velritec.artx.ui.channel

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.util.Collections
import se.velritec.artx.FeedActivity
import se.velritec.artx.R
import se.velritec.artx.model.Channel

class ChannelListFragment : Fragment() {

    private lateinit var viewModel: ChannelListViewModel

    private lateinit var viewAdapter: ChannelListAdapter

    private lateinit var listView: RecyclerView

    companion object {
        fun newInstance() = ChannelListFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.feed_fragment, container, false)

        viewAdapter = ChannelListAdapter()
        // The list starts empty so getItemCount has something to read before the first channels
        // arrive, since items is lateinit and reading it unset would throw.
        viewAdapter.items = Collections.emptyList()

        listView = view.findViewById<RecyclerView>(R.id.gallery).apply {

            setHasFixedSize(true)

            // The column count comes from an integer resource, so it can differ between device
            // configurations without code changes.
            layoutManager = GridLayoutManager(
                context,
                resources.getInteger(R.integer.grid_column_count),
            )

            adapter = viewAdapter
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener reads viewModel only when a refresh happens, and by then onActivityCreated
        // has assigned it.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            viewModel.load()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this).get(ChannelListViewModel::class.java)

        // Observing with viewLifecycleOwner ties updates to the view's lifetime, so requireView
        // has a view when this runs. Every update, including the empty list sent after a failed
        // load, turns off the refresh spinner.
        viewModel.channels.observe(viewLifecycleOwner) { channels ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false

            // The "all" entry is always shown first, before the loaded channels
            viewAdapter.items = listOf(Channel(
                "all",
                getString(R.string.channel_all_posts),
                getString(R.string.channel_all_posts_description),
                null,
                Uri.EMPTY,
                null,
            )) + channels

            // The whole list is replaced on each update, so every visible row is bound again.
            viewAdapter.notifyDataSetChanged()
        }
    }

    inner class ChannelListAdapter : RecyclerView.Adapter<ChannelListAdapter.ViewHolder>() {

        /**
         * The fragment sets this before the adapter is attached and replaces it on every channel
         * update.
         */
        lateinit var items: List<Channel>

        override fun getItemCount() = items.size

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.channel_list_item, parent, false)

            return ViewHolder(view)
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]

            holder.name.text = item.name

            holder.description.text = item.description

            val radius = holder.channelImage.resources
                .getDimensionPixelSize(R.dimen.image_corner_radius)

            // The "all" entry always uses a fixed drawable. A channel with no image URI falls back
            // to the placeholder, which Glide also shows while a real image loads. The result is
            // either a drawable resource id or a Uri, and Glide's load accepts both.
            val uri = when (item.id) {
                "all" -> R.drawable.channel_world
                else -> item.channelImageUri ?: R.drawable.channel_image_placeholder
            }

            // Glide is scoped to the fragment, so image requests follow the fragment's lifecycle.
            Glide.with(this@ChannelListFragment)
                .load(uri)
                .transform(CenterInside(), RoundedCorners(radius))
                .placeholder(R.drawable.channel_image_placeholder)
                .into(holder.channelImage)

            holder.view.setOnClickListener {
                startActivity(
                    Intent(activity, FeedActivity::class.java).apply {
                        // For example, id "all" gives "/posts", while a channel with id "abc"
                        // gives "/posts?channel=abc".
                        putExtra("feed_path", "/posts" + when (item.id) {
                            "all" -> ""
                            else -> "?channel=${item.id}"
                        })
                        putExtra("channel_id", item.id)
                        putExtra("title", item.name)
                    }
                )
            }
        }

        inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            val channelImage: ImageView = view.findViewById(R.id.profile_image)
            val name: TextView = view.findViewById(R.id.name)
            val description: TextView = view.findViewById(R.id.description)
        }
    }
}
