/*
 * Switches between a private and a public chat list using two tabs, where each list lives in a
 * child ChatListFragment found by the tag "chats" or "public_chats". Selecting a tab swaps which
 * container is visible, asks that list to load and rebuilds the options menu. The menu offers chat
 * creation only while the private tab is selected. The private list also reloads on every start,
 * and the safe casts skip a child fragment that is not found.
 */
package se.velritec.artx.ui.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import se.velritec.artx.R
import se.velritec.artx.databinding.ChatTabsFragmentBinding

class ChatTabsFragment : Fragment() {
    private lateinit var binding: ChatTabsFragmentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ChatTabsFragmentBinding.inflate(inflater, container, false)

        binding.tabs.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A null tab or any other position changes no visibility but still rebuilds
                    // the menu.
                    when(tab?.position) {
                        PRIVATE_TAB_INDEX -> {
                            binding.privateChats.visibility = View.VISIBLE
                            binding.publicChats.visibility = View.GONE
                            (childFragmentManager.findFragmentByTag("chats") as? ChatListFragment)?.load()
                        }
                        PUBLIC_TAB_INDEX -> {
                            binding.privateChats.visibility = View.GONE
                            binding.publicChats.visibility = View.VISIBLE
                            (childFragmentManager.findFragmentByTag("public_chats") as? ChatListFragment)?.load()
                        }
                    }
                    // Rebuilds the menu so the create item follows the selected tab.
                    activity?.invalidateOptionsMenu()
                }

                // Leaving or reselecting a tab does nothing, so reselecting does not reload the
                // list.
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            }
        )

        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Runs again on each invalidateOptionsMenu; on the public tab (index 1) no create item is
        // added.
        if(binding.tabs.selectedTabPosition == PRIVATE_TAB_INDEX) {
            val item = menu.add(R.string.chat_create)
            item.apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                setIcon(R.drawable.ic_chat_add)
                // Creation is handed to the private list fragment.
                setOnMenuItemClickListener {
                    (childFragmentManager.findFragmentByTag("chats") as? ChatListFragment)?.createNew()
                    true
                }
            }
        }
    }

    override fun onStart() {
        // Only the private list reloads here, whichever tab is selected.
        super.onStart()
        (childFragmentManager.findFragmentByTag("chats") as? ChatListFragment)?.load()
    }

    /**
     * These indexes match the TabLayout positions compared in onTabSelected and
     * onCreateOptionsMenu.
     */
    companion object {
        // The index of the private-chat tab
        const val PRIVATE_TAB_INDEX = 0

        // The index of the public-chat tab
        const val PUBLIC_TAB_INDEX = 1

        fun newInstance() =
                ChatTabsFragment()
    }
}
