/*
 * Shows the user's notifications in a `RecyclerView` and refreshes them on swipe. The fragment
 * observes `NotificationsViewModel.notifications`, and each emission replaces the adapter's whole
 * list. A swipe calls `load()` on the view model, and the next emission stops the spinner. The
 * inner adapter binds each notification's text, relative time, circle-cropped profile image and
 * optional thumbnail through Glide. A tap on the avatar opens the profile, and a tap on the row
 * opens the post or, if there is none, the profile. Recycled rows have their Glide loads cleared.
 */
package se.velritec.artx.ui.notifications

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import java.util.Collections
import se.velritec.artx.ProfileActivity
import se.velritec.artx.PostViewActivity
import se.velritec.artx.R
import se.velritec.artx.model.Notification
import se.velritec.artx.model.text
import se.velritec.artx.utils.relativeDateText

class NotificationsFragment : Fragment() {

    private var listView: RecyclerView? = null
    private lateinit var viewAdapter: NotificationListAdapter

    private lateinit var notificationsViewModel: NotificationsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_notifications, container, false)

        viewAdapter = NotificationListAdapter()
        // `items` is `lateinit`, so it is given an empty list before the adapter can ask for its
        // size.
        viewAdapter.items = Collections.emptyList<Notification>()

        val recyclerView = root.findViewById<RecyclerView>(R.id.notifications).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = viewAdapter
        }

        listView = recyclerView
        notificationsViewModel =
            ViewModelProvider(this).get(NotificationsViewModel::class.java)

        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed; a
        // null value stands for a failed load.
        notificationsViewModel.notifications.observe(viewLifecycleOwner, { response ->
            val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
            // The spinner is stopped for both success and failure.
            swipe.isRefreshing = false
            // On failure a toast is shown, and the list is emptied rather than left with old rows.
            viewAdapter.items = response ?:
                run {
                    Toast.makeText(requireContext(), R.string.error_load_notifications_failed, Toast.LENGTH_SHORT).show()
                    emptyList()
                }
            // The whole list is replaced, so every row is rebound.
            viewAdapter.notifyDataSetChanged()
        })
        return root
    }

    /**
     * The view and `notificationsViewModel` already exist here, because `onCreateView` has run.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipe.setOnRefreshListener {
            notificationsViewModel.load()
        }
    }

    inner class NotificationListAdapter : RecyclerView.Adapter<NotificationListAdapter.ViewHolder>() {

        /**
         * This must be assigned before the adapter is attached; reading it earlier throws.
         */
        lateinit var items: List<Notification>

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val row = LayoutInflater.from(parent.context).inflate(R.layout.notification_list_item, parent, false)
            return ViewHolder(row)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.text.text = item.text
            holder.time.text = relativeDateText(holder.time.context, item.time)

            // Rows are reused, so old images are cleared first; otherwise the previous row's
            // picture shows until the new load ends, or stays when there is no thumbnail.
            holder.profileImage.setImageDrawable(null)
            holder.thumb.setImageDrawable(null)

            Glide.with(this@NotificationsFragment)
                .load(item.profileImageUri)
                .circleCrop()
                .into(holder.profileImage)

            // Each bind replaces the listener, so it always refers to the item currently shown in
            // the row.
            holder.profileImage.setOnClickListener {
                val i = Intent (activity, ProfileActivity::class.java)
                i.putExtra("username", item.username)
                this@NotificationsFragment.startActivity(i)
            }

            if (item.resourceUri != null) {
                Glide.with(this@NotificationsFragment)
                    .load(item.resourceUri)
                    .into(holder.thumb)
            }

            holder.row.setOnClickListener {
                // With a `postId` the post opens; without one, the notifying user's profile opens.
                if (item.postId != null) {
                    val i = Intent (activity, PostViewActivity::class.java)
                    i.putExtra("post_id", item.postId)
                    this@NotificationsFragment.startActivity(i)
                } else {
                    val i = Intent (activity, ProfileActivity::class.java)
                    i.putExtra("username", item.username)
                    this@NotificationsFragment.startActivity(i)
                }
            }
        }

        /**
         * Pending Glide loads are cancelled, so a late result cannot land in a holder bound to
         * another item.
         */
        override fun onViewRecycled(holder: ViewHolder) {
            super.onViewRecycled(holder)
            val manager = Glide.with(holder.profileImage.context)

            manager.clear(holder.profileImage)
            manager.clear(holder.thumb)

            holder.profileImage.setImageDrawable(null)
            holder.thumb.setImageDrawable(null)
        }

        /**
         * Child views are looked up once per holder and not on every bind.
         */
        inner class ViewHolder(val row: View) : RecyclerView.ViewHolder(row) {
            val profileImage: ImageView = row.findViewById(R.id.profile_image)
            val thumb: ImageView = row.findViewById(R.id.thumb)
            val text: TextView = row.findViewById(R.id.text)
            val time: TextView = row.findViewById(R.id.time)
        }
    }
}
