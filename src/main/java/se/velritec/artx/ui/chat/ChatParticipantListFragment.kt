/*
 * Shows the participants of one chat and lets the user add people, remove them or leave. The chat
 * id from the arguments builds a ChatViewModel shared with the host activity. Observers on its
 * chat and presentUsers data fill a single UserListAdapter, showing group participants or present
 * users depending on the chat type. Each loaded chat is kept in the chat field and the menu is
 * rebuilt, so the add action and the removal dialog read the latest permissions. Adding goes
 * through a user search that is started for a result.
 */
package se.velritec.artx.ui.chat

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import se.velritec.artx.R
import se.velritec.artx.SearchActivity
import se.velritec.artx.databinding.FragmentParticipantListBinding
import se.velritec.artx.model.Chat
import se.velritec.artx.model.Community
import se.velritec.artx.model.Profile
import se.velritec.artx.ui.ItemClickListener
import se.velritec.artx.ui.UserListAdapter
import se.velritec.artx.ui.search.SearchFragment

class ChatParticipantListFragment : Fragment() {
    private lateinit var binding: FragmentParticipantListBinding
    private lateinit var userListAdapter: UserListAdapter
    /**
     * Set in onCreate from the arguments and read by the factory and by loadChat, so it must be
     * set before viewModel is first used.
     */
    private lateinit var chatId: String

    /**
     * Latest chat from the view model; it stays null until the first emission, which keeps the
     * add-participant item out of the menu.
     */
    var chat: Chat? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The !! throws if the arguments carry no chat id; newInstance supplies one.
        arguments?.let { chatId = it.getString(ARG_CHAT_ID)!! }
    }

    /**
     * Consulted only when the activity holds no ChatViewModel yet, so an existing shared model
     * keeps the chat id it was first built with.
     */
    private var factory: ViewModelProvider.Factory = object: ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ChatViewModel(
                chatId
            ) as T
        }
    }
    private val viewModel: ChatViewModel by activityViewModels() { factory }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The chat field is updated before invalidateOptionsMenu, so onCreateOptionsMenu sees the
        // new canAddMembers value.
        viewModel.chat.observe(viewLifecycleOwner) { chat ->
            this.chat = chat
            // Group chats list their fixed participants and make rows clickable; other chats keep
            // what presentUsers supplies.
            if(chat.type == Chat.Type.GROUP) {
                userListAdapter.items = chat.participants ?: listOf<Profile>()
                userListAdapter.notifyDataSetChanged()
                userListAdapter.itemClickListener = object : ItemClickListener<Profile> {
                    override fun onItemClicked(item: Profile) {
                        onUserSelected(item)
                    }
                }
            }

            activity?.setTitle(chat.name)
            activity?.invalidateOptionsMenu()
        }

        // Present users replace the list only for public chats; because this reads the chat field,
        // emissions that arrive before the first chat are dropped.
        viewModel.presentUsers.observe(viewLifecycleOwner, Observer<List<Profile>> { profiles ->
            if(chat?.type == Chat.Type.PUBLIC) {
                userListAdapter.items = profiles ?: listOf<Profile>()
                userListAdapter.notifyDataSetChanged()
            }
        })

        // Requested only after both observers are attached.
        viewModel.loadChat(chatId)
    }

    override fun  onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentParticipantListBinding.inflate(inflater, container, false)

        // Created here with an empty list, before onActivityCreated attaches the observers that
        // write to it.
        userListAdapter = UserListAdapter().apply {
            items = listOf<Profile>()
        }
        binding.userList.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = userListAdapter
        }

        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Nothing is added until a chat with canAddMembers has loaded; the chat observer then
        // invalidates the menu so it is rebuilt.
        chat?.let {
            if(it.canAddMembers) {
                menu.add(R.string.chat_add_participant)?.also {
                    it.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                    it.setIcon(R.drawable.ic_group_add_24dp)
                    it.setOnMenuItemClickListener {
                        val searchIntent = Intent(activity as Context, SearchActivity::class.java)
                        searchIntent.putExtra("scope", SearchFragment.SCOPE_USERS)
                        // The result comes back to onActivityResult under the same SEARCH_REQUEST
                        // code.
                        startActivityForResult(searchIntent, ChatParticipantListFragment.SEARCH_REQUEST)
                        true
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with viewModel.stop in onStop.
        viewModel.start()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stop()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the profile_id and username extras are required; if either is missing, no user is
        // added.
        if(requestCode == SEARCH_REQUEST && resultCode == Activity.RESULT_OK) {
            data?.let { intent: Intent ->
                intent.getStringExtra("profile_id")?.also { userId: String ->
                    intent.getStringExtra("username")?.also { username ->
                        viewModel.addUser(userId, username)
                    }
                }
            }
        }
    }

    fun onUserSelected(p: Profile) {
        // The dialog opens for members who may add others, or for anyone tapping their own row;
        // for example, without canAddMembers, tapping another user does nothing.
        if(chat?.canAddMembers ?: false || p.id == se.velritec.artx.model.Community.instance.me?.id) {
            val optionsDialog = AlertDialog.Builder(this.context).apply {
                val myProfileOption = p.id == se.velritec.artx.model.Community.instance.me?.id

                // The single option either leaves the chat (own row) or removes the tapped user;
                // both call removeUser with that profile's id.
                val options = arrayOf<CharSequence>(
                    if(myProfileOption) {
                        getString(R.string.chat_leave_chat)
                    }
                    else {
                        getString(R.string.chat_remove_participant, p.username)
                    }
                )
                setItems(options) { _, _ ->
                    viewModel.removeUser(p.id, p.username)
                }
            }

            optionsDialog.show()
        }
    }

    companion object {
        // the fragment-initialization parameters
        private const val ARG_CHAT_ID = "chat_id"
        /**
         * Request code matched in onActivityResult.
         */
        private const val SEARCH_REQUEST = 1

        /**
         * Puts chatId under ARG_CHAT_ID, which onCreate reads.
         */
        fun newInstance(chatId: String) =
            ChatParticipantListFragment().apply {
                arguments = bundleOf(ARG_CHAT_ID to chatId)
            }
    }
}
