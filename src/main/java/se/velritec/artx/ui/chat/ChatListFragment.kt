/*
 * Shows the chats for a load path taken from the fragment's tag, fetched through ChatListViewModel
 * and drawn by the inner ChatListAdapter. Loads come from load(), swipe-to-refresh, a successful
 * return from the chat editor, or an update event for a chat already listed. Each result arrives
 * through the view model's LiveData, which replaces the adapter's items and hides both progress
 * indicators. Remove events drop rows locally without reloading.
 */
package se.velritec.artx.ui.chat

import android.app.Activity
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

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

import java.util.Observer

import se.velritec.artx.ChatActivity
import se.velritec.artx.ChatEditorActivity
import se.velritec.artx.R
import se.velritec.artx.databinding.ChatListFragmentBinding
import se.velritec.artx.model.Chat
import se.velritec.artx.model.ChatRemoveEvent
import se.velritec.artx.model.ChatUpdateEvent
import se.velritec.artx.model.Community
import se.velritec.artx.utils.relativeDateText

class ChatListFragment : Fragment() {
    companion object {
        fun newInstance() = ChatListFragment()

        /**
         * Request code that onActivityResult matches to recognise a finished chat editor among
         * other results.
         */
        const val CREATE_REQUEST = 1
    }

    private lateinit var viewModel: ChatListViewModel
    private lateinit var binding: ChatListFragmentBinding
    private lateinit var viewAdapter: ChatListAdapter
    /**
     * Load path handed to the view model; it falls back to "chats" when the fragment was added
     * without a tag.
     */
    private lateinit var path: String

    /**
     * Stays true until the first result, success or failure, reaches the LiveData observer; it
     * gates both the delayed spinner and load().
     */
    private var firstLoad = true
    /**
     * Reacts to Community.instance events: an update triggers a full reload only if that chat is
     * currently listed, while a removal is applied locally.
     */
    private val eventObserver = Observer { _, event ->
        when (event) {
            is ChatUpdateEvent -> {
                val idx = viewAdapter.items.indexOfFirst { it.id == event.chatId }

                if (idx != -1) {
                    binding.progress.visibility = View.VISIBLE
                    viewModel.load(path)
                }
            }
            is ChatRemoveEvent -> {
                viewAdapter.items = viewAdapter.items.filter { it.id != event.chatId }
                viewAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        path = tag ?: "chats"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ChatListFragmentBinding.inflate(inflater, container, false)

        // Items start empty so getItemCount can run before the first load result sets the lateinit
        // list.
        viewAdapter = ChatListAdapter(Glide.with(this)).also { it.items = listOf() }

        binding.chats.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = viewAdapter
        }

        binding.progress.visibility = View.GONE

        // The spinner appears only if nothing has loaded after 750 ms and the fragment is still
        // attached, so fast loads never flash it.
        binding.progress.postDelayed({
            if (firstLoad && isAdded) {
                binding.progress.visibility = View.VISIBLE
            }
        }, 750)

        // Registered once per view and removed in onDestroyView, since the observer touches this
        // view's binding and adapter.
        Community.instance.addObserver(eventObserver)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        Community.instance.deleteObserver(eventObserver)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding.swipe.setOnRefreshListener {
            viewModel.load(path)
        }

        viewModel = ViewModelProvider(this).get(ChatListViewModel::class.java).also {
            it.chats.observe(viewLifecycleOwner, androidx.lifecycle.Observer { chats ->
                firstLoad = false

                binding.progress.visibility = View.GONE
                binding.swipe.isRefreshing = false

                // A null list means the load failed, so a toast is shown and the list is emptied
                // rather than keeping stale rows.
                viewAdapter.items = chats ?: run {
                    Toast.makeText(requireContext(), R.string.error_load_chat_list_failed, Toast.LENGTH_SHORT).show()

                    emptyList()
                }

                viewAdapter.notifyDataSetChanged()
            })
        }
    }

    /**
     * Only loads while firstLoad is set; once any result has arrived, even a failed one, reloads
     * come from swipe, events or the editor.
     */
    fun load() {
        if (firstLoad) {
            viewModel.load(path)
        }
    }

    fun createNew() {
        startActivityForResult(
            Intent(activity, ChatEditorActivity::class.java),
            CREATE_REQUEST
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled editor leaves the list as it is; only RESULT_OK reloads.
        if (requestCode == CREATE_REQUEST && resultCode == Activity.RESULT_OK) {
            viewModel.load(path)
        }
    }

    inner class ChatListAdapter(val glide: RequestManager) : RecyclerView.Adapter<ChatListAdapter.ViewHolder>() {
        inner class ViewHolder(val row: View) : RecyclerView.ViewHolder(row) {
            val icon: ImageView = row.findViewById(R.id.chat_image)
            val name: TextView = row.findViewById(R.id.name)
            val info: TextView = row.findViewById(R.id.info)
            val createdAt: TextView = row.findViewById(R.id.updated_at)
        }

        lateinit var items: List<Chat>

        override fun getItemCount() = items.count()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val chatItem = LayoutInflater.from(parent.context).inflate(R.layout.chat_list_item, parent, false)

            return ViewHolder(chatItem)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]

            holder.name.text = item.name
            holder.info.text = item.latest?.text ?: item.description
            // Null when there is no latest message, which also clears text left over from a
            // recycled row.
            holder.createdAt.text = item.latest?.createdAt?.let { relativeDateText(holder.createdAt.context, it) }

            // Set on every bind so a recycled row opens the chat it now shows, passing that chat's
            // id and name as extras.
            holder.row.setOnClickListener {
                startActivity(Intent(activity, ChatActivity::class.java).also {
                    it.putExtra("chat_id", item.id)
                    it.putExtra("chat_name", item.name)
                })
            }

            val placeholder = when (item.type) {
                Chat.Type.PRIVATE -> R.drawable.ic_profile
                Chat.Type.GROUP -> R.drawable.ic_group_24dp
                Chat.Type.PUBLIC -> R.drawable.ic_chat
            }

            glide.load(item.icon.thumbUri)
                .placeholder(placeholder)
                .circleCrop()
                .into(holder.icon)
        }
    }
}
