/*
 * Shows a chat's details (name, creator, description, notifications switch, moderators link and
 * icon) and redraws them each time the activity-scoped ChatViewModel's chat LiveData emits. The
 * chat id comes from the arguments set by newInstance, is read in onCreate, and is passed through
 * the factory to the view model, so the view model must not be accessed before onCreate. onStart
 * and onStop start and stop the view model. Each emitted chat is also cached in chat, which the
 * options menu and the moderators screen need before they do anything.
 */
package se.velritec.artx.ui.chat

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import se.velritec.artx.R
import se.velritec.artx.UserListActivity
import se.velritec.artx.databinding.FragmentChatDefailsBinding
import se.velritec.artx.model.Chat
import se.velritec.artx.ui.linkifyTags

class ChatDetailsFragment : Fragment() {

    companion object {
        private const val ARG_CHAT_ID = "chat_id"

        /**
         * Store the id in arguments so it survives fragment recreation instead of being passed
         * through a constructor.
         */
        fun newInstance(chatId: String): ChatDetailsFragment {
            val fragment = ChatDetailsFragment()
            fragment.arguments = bundleOf(ARG_CHAT_ID to chatId)
            return fragment
        }
    }

    private lateinit var chatId: String
    private lateinit var binding: FragmentChatDefailsBinding
    private var chat: Chat? = null
    private val viewModel: ChatViewModel by activityViewModels { factory }
    // Builds the activity-scoped view model for this fragment's chat
    private var factory: ViewModelProvider.Factory = object: ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The factory runs only when the activity has no ChatViewModel yet. Otherwise the
            // existing instance is returned, whatever chat id it was built with.
            return ChatViewModel(chatId) as T
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // A missing id throws here. If there are no arguments at all, chatId stays uninitialized
        // and the factory throws on first access.
        arguments?.let { chatId = it.getString(ARG_CHAT_ID)!! }
    }

    private fun update(chat: Chat) {
        activity?.title = chat.name
        // Rebuilds the menu so onCreateOptionsMenu sees the freshly cached chat.
        activity?.invalidateOptionsMenu()

        binding.name.text = linkifyTags(requireContext(), chat.name)
        binding.name.movementMethod = LinkMovementMethod()

        if (chat.createdBy != null) {
            binding.owner.text = linkifyTags(requireContext(), getString(R.string.created_by, chat.createdBy!!.username))
            binding.owner.movementMethod = LinkMovementMethod()
            binding.owner.visibility = View.VISIBLE
        } else {
            binding.owner.visibility = View.GONE
        }

        if (chat.description.isNullOrBlank()) {
            binding.description.visibility = View.GONE
        } else {
            binding.description.text = linkifyTags(requireContext(), chat.description)
            binding.description.movementMethod = LinkMovementMethod()
            binding.description.visibility = View.VISIBLE
        }

        // The switch appears only for non-public chats. It is checked when mutedUntil is null,
        // meaning not muted.
        if (chat.type != Chat.Type.PUBLIC) {
            // Removing the listener before setting isChecked stops the programmatic change from
            // calling mute or unmute.
            binding.notifications.setOnCheckedChangeListener(null)
            binding.notifications.isChecked = chat.mutedUntil == null
            binding.notifications.setOnCheckedChangeListener { _, on ->
                run {
                    if (on) {
                        viewModel.unmute()
                    } else {
                        viewModel.mute()
                    }
                }
            }
            binding.notifications.visibility = View.VISIBLE
        } else {
            binding.notifications.visibility = View.GONE
        }

        binding.moderators.setOnClickListener { showModerators() }

        Glide.with(this)
                .load(chat.icon.mediumUri)
                .circleCrop()
                .into(binding.image)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // LiveData calls the observer only once the view lifecycle is at least started. That
        // happens after onCreateView returns, so binding is assigned before update runs.
        viewModel.chat.observe(viewLifecycleOwner, {
            this.chat = it
            update(it)
        })

        binding = FragmentChatDefailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // No items are added until the first chat arrives. The invalidate in update adds them
        // later.
        val chat = chat ?: return
        // Editing is offered only for group chats where canAddMembers is true.
        if (chat.type == Chat.Type.GROUP && chat.canAddMembers) {
            menu.add(R.string.chat_edit)?.apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                setIcon(R.drawable.ic_edit_24dp)
                setOnMenuItemClickListener {
                    edit()
                    true
                }
            }
        }
    }

    private fun edit() {
        activity?.let {
            // Adding the transaction to the back stack lets the back button return to these
            // details.
            it.supportFragmentManager.beginTransaction()
                    .replace(R.id.container, ChatEditorFragment.newInstance(chatId), "chat_editor")
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit()
        }
    }

    private fun showModerators() {
        val chat = chat ?: return
        val intent = Intent(activity, UserListActivity::class.java)
        intent.putExtra("title", getString(R.string.settings_moderators))
        // The list path uses the id from the loaded chat, e.g. chats/abc/moderators for id abc.
        intent.putExtra("path", "chats/${chat.id}/moderators")
        startActivity(intent)
    }

    override fun onStart() {
        super.onStart()
        viewModel.start()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stop()
    }
}
