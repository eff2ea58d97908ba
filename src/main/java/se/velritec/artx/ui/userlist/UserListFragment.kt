/*
 * Shows the profiles for the path stored in its arguments, with a progress view until the first
 * result arrives and an empty-state text when the list is empty. newInstance puts the path and the
 * empty text into the arguments. onCreateView builds the adapter, then onActivityCreated observes
 * the view model and starts the load.
 */
package se.velritec.artx.ui.userlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.Collections

import se.velritec.artx.databinding.UserListFragmentBinding
import se.velritec.artx.model.Profile
import se.velritec.artx.ui.ItemClickListener
import se.velritec.artx.ui.UserListAdapter

class UserListFragment : Fragment() {

    private lateinit var binding: UserListFragmentBinding
    private lateinit var viewModel: UserListViewModel
    private lateinit var userListAdapter: UserListAdapter

    /**
     * Assign only after onCreateView: the setter writes to the lateinit adapter and throws before
     * it exists. The click handler reads listener at tap time, so a later reassignment still takes
     * effect.
     */
    var listener: UserListFragmentListener? = null
        set(value) {
            field = value
            userListAdapter.itemClickListener = object :
                ItemClickListener<Profile> {
                override fun onItemClicked(item: Profile) {
                    listener?.onUserSelected(item)
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = UserListFragmentBinding.inflate(inflater, container, false)

        userListAdapter = UserListAdapter()
        userListAdapter.items = Collections.emptyList()
        binding.users.setHasFixedSize(true)
        binding.users.layoutManager = LinearLayoutManager(binding.users.context)
        binding.users.adapter = userListAdapter

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this).get(UserListViewModel::class.java)
        // Every emission hides the progress view and replaces the whole adapter list. The empty
        // text from the arguments is applied only if one was given; otherwise the layout's own
        // text stays.
        viewModel.users.observe(viewLifecycleOwner, Observer {
            binding.progress.visibility = View.GONE
            userListAdapter.items = it ?: Collections.emptyList()
            userListAdapter.notifyDataSetChanged()
            if (userListAdapter.items.isEmpty()) {
                arguments?.getString("empty_text")?.let {
                    binding.empty.text = it
                }
                binding.empty.visibility = View.VISIBLE
            } else {
                binding.empty.visibility = View.GONE
            }
        })

        refresh()
    }

    /**
     * Without a path argument nothing loads, so the progress view stays visible.
     */
    private fun refresh() {
        arguments?.getString("path")?.let {
            viewModel.loadUsers(it)
        }
    }

    companion object {
        fun newInstance(path: String, emptyText: String?) =
            UserListFragment().apply {
                arguments = Bundle().apply {
                    putString("path", path)
                    putString("empty_text", emptyText)
                }
            }
    }

}
