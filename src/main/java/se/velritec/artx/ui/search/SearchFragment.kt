/*
 * Shows search results for users or hashtags in one list, swapping its adapter by the selected
 * tab. Setting filter clears both lists and, after a 400 ms pause, runs showSuggestions.
 * showSuggestions picks the tab from a leading # or @, adds that prefix to the query and asks
 * SearchViewModel to load; the LiveData observers then fill the matching adapter and toggle the
 * empty-result text. A tap goes to listener, else to a host activity implementing
 * SearchFragmentListener, else opens a profile or hashtag feed.
 */
package se.velritec.artx.ui.search

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import java.util.Collections
import se.velritec.artx.FeedActivity
import se.velritec.artx.ProfileActivity
import se.velritec.artx.R
import se.velritec.artx.model.Hashtag
import se.velritec.artx.model.Profile
import se.velritec.artx.ui.ItemClickListener
import se.velritec.artx.ui.UserListAdapter

class SearchFragment : Fragment() {
    var listener: SearchFragmentListener? = null

    private lateinit var viewModel: SearchViewModel
    private lateinit var listView: RecyclerView
    private lateinit var tabLayout: TabLayout
    private lateinit var userListAdapter: UserListAdapter
    private lateinit var tagListAdapter: TagListAdapter

    /**
     * Shared by every filter change, so only the latest pending search survives.
     */
    private val debounceHandler = Handler()
    var filter : String = ""
    set(value) {
        // An unchanged value returns early, so setting the same text again neither clears the
        // lists nor restarts the delay.
        if (field == value) return
        field = value

        // Before the fragment is added, the adapters may not exist yet, so the value is only
        // stored here.
        if (!isAdded) return

        userListAdapter.items = Collections.emptyList()
        userListAdapter.notifyDataSetChanged()

        tagListAdapter.items = Collections.emptyList()
        tagListAdapter.notifyDataSetChanged()

        requireView().findViewById<TextView>(R.id.search_result_empty).visibility = View.GONE

        // Cancelling first gives the debounce: typing a, ab and abc within 400 ms runs
        // showSuggestions once, with abc.
        debounceHandler.removeCallbacksAndMessages(null)
        debounceHandler.postDelayed(object : Runnable {
            override fun run() {
                showSuggestions()
            }
        }, 400)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.search_fragment, container, false)

        tabLayout = rootView.findViewById(R.id.tabs)

        // Only show tabs if scope is ALL
        if (arguments?.getInt(ARG_SCOPE) == SCOPE_ALL) {
            tabLayout.visibility = View.VISIBLE

            // A tab change re-runs the search with the current filter.
            tabLayout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    showSuggestions()
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) { }

                override fun onTabReselected(tab: TabLayout.Tab?) { }
            })
        } else if (arguments?.getInt(ARG_SCOPE) == SCOPE_HASHTAGS) {
            // Tab 1 holds hashtags, so with this scope showSuggestions always takes the tag
            // branch.
            tabLayout.getTabAt(1)?.select()
        }

        userListAdapter = UserListAdapter()
        userListAdapter.items = Collections.emptyList()
        userListAdapter.itemClickListener = object : ItemClickListener<Profile> {
            override fun onItemClicked(item: Profile) {
                // An explicit listener wins over the host activity; the profile screen opens only
                // when neither is present.
                if (listener != null) listener!!.onUserSelected(item)
                else if (activity is SearchFragmentListener) (activity as SearchFragmentListener).onUserSelected(item)
                else {
                    val intent = Intent(activity, ProfileActivity::class.java)
                    intent.putExtra("username", item.username)
                    startActivity(intent)
                }
            }
        }

        tagListAdapter = TagListAdapter()
        tagListAdapter.items = Collections.emptyList()

        // This one RecyclerView shows either list; it starts with the user adapter.
        listView = rootView.findViewById(R.id.users)
        with (listView) {
            this.setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = userListAdapter
        }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The ViewModel is scoped to this fragment, so the observers below stay attached to the
        // same instance.
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)

        // A null result is treated as an empty list, which shows the no-users message; any
        // non-empty result hides it.
        viewModel.users.observe(viewLifecycleOwner, Observer {
            userListAdapter.items = it ?: Collections.emptyList()
            userListAdapter.notifyDataSetChanged()
            if (userListAdapter.items.isEmpty()) {
                requireView().findViewById<TextView>(R.id.search_result_empty).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.search_result_empty).setText(R.string.search_users_empty)
            } else {
                requireView().findViewById<TextView>(R.id.search_result_empty).visibility = View.GONE
            }
        })

        // Same as the user observer, but it shows the no-hashtags message.
        viewModel.tags.observe(viewLifecycleOwner, Observer {
            tagListAdapter.items = it ?: Collections.emptyList()
            tagListAdapter.notifyDataSetChanged()
            if (tagListAdapter.items.isEmpty()) {
                requireView().findViewById<TextView>(R.id.search_result_empty).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.search_result_empty).setText(R.string.search_tags_empty)
            } else {
                requireView().findViewById<TextView>(R.id.search_result_empty).visibility = View.GONE
            }
        })
    }

    private fun showSuggestions() {
        // The delayed runnable can fire after the fragment is detached or the activity is closing,
        // so it does nothing then.
        if (!isAdded || activity == null || activity!!.isFinishing) return

        // Switch tabs if filter starts with # or @ (a search for hashtags alone stays with them)
        if (filter.startsWith("#") && tabLayout.selectedTabPosition == 0) {
            tabLayout.getTabAt(1)?.select()
        }
        // A query such as @anna moves back to the users tab, except in hashtag-only scope.
        if (filter.startsWith("@") && tabLayout.selectedTabPosition == 1 && arguments?.getInt(ARG_SCOPE) != SCOPE_HASHTAGS) {
            tabLayout.getTabAt(0)?.select()
        }

        if (tabLayout.selectedTabPosition == 1) {
            // The prefix is added only if missing: cat becomes #cat, and #cat is kept.
            val filterText = if (filter.startsWith("#")) filter else "#$filter"
            listView.adapter = tagListAdapter
            // An empty filter gives just #, length 1, so the list is cleared and nothing is
            // loaded.
            if (filterText.length > 1) {
                viewModel.loadTags(filterText)
            }
            else {
                tagListAdapter.items = Collections.emptyList()
                tagListAdapter.notifyDataSetChanged()
            }
        }
        else {
            // Same as the tag branch: anna becomes @anna, and an empty filter leaves @, which only
            // clears the user list.
            val filterText = if (filter.startsWith("@")) filter else "@$filter"
            listView.adapter = userListAdapter
            if (filterText.length > 1) {
                viewModel.loadUsers(filterText)
            }
            else {
                userListAdapter.items = Collections.emptyList()
                userListAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Inner, so rows can reach the fragment's listener, activity and startActivity.
     */
    private inner class TagListAdapter: RecyclerView.Adapter<TagListAdapter.ViewHolder>() {
        /**
         * Must be assigned before the list is first laid out; onCreateView sets it to an empty
         * list.
         */
        lateinit var items: List<Hashtag>

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagListAdapter.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.tag_list_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val tag = items[position]
            holder.nameView.text = "#${tag.name}"
            holder.countView.text = tag.count.toString()

            // Same delegation order as user clicks: listener, then the host activity, then the
            // default below.
            holder.row.setOnClickListener {
                if (listener != null) listener!!.onTagSelected(tag)
                else if (activity is SearchFragmentListener) (activity as SearchFragmentListener).onTagSelected(items[position])
                else {
                    // default behaviour is opening up a FeedActivity for the hashtag
                    val intent = Intent(activity, FeedActivity::class.java)
                    // The feed path is built from the tag name without the leading #.
                    intent.putExtra("feed_path", "/tags/${tag.name}")
                    startActivity(intent)
                }
            }
        }

        inner class ViewHolder(val row: View): RecyclerView.ViewHolder(row) {
            val nameView = row.findViewById<TextView>(R.id.name)
            val countView = row.findViewById<TextView>(R.id.count)
        }
    }

    /**
     * Scope values are stored under ARG_SCOPE: SCOPE_ALL shows the tabs and listens to them, and
     * SCOPE_HASHTAGS preselects the tag tab.
     */
    companion object {
        const val SCOPE_ALL = 0
        const val SCOPE_USERS = 1
        const val SCOPE_HASHTAGS = 2

        private const val ARG_SHOW_INPUT = "show_input"
        private const val ARG_SCOPE = "scope"

        /*
        showInput is passed on as the argument for showing the input widgets.
         */
        fun newInstance(showInput: Boolean = true, scope: Int = 1): SearchFragment =
                SearchFragment().apply {
                    // The default scope of 1 is SCOPE_USERS.
                    arguments = bundleOf(ARG_SHOW_INPUT to showInput, ARG_SCOPE to scope)
                }
    }
}
