/*
 * Shows a profile's about page: member number, description with tag and web links, join date, post
 * count and a horizontal strip of achievement badges. It also reports the scroll offset to an
 * optional callback. The profile is held only in a field, not in the arguments; it is drawn either
 * by the setter, once a view exists, or by onCreateView. Tapping a badge opens AchievementDialog,
 * which gets the badge data through a Bundle built by its newInstance and reads it back in
 * onCreate. The scroll listener is added in onCreateView and removed in onDestroyView on the same
 * tree observer.
 */
package se.velritec.artx

import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Locale
import se.velritec.artx.model.Achievement
import se.velritec.artx.model.Profile
import se.velritec.artx.ui.linkifyTags

class ProfileAboutFragment : Fragment() {

    private lateinit var scrollView: ScrollView

    /**
     * Assigning a profile that is not equal to the current one redraws the existing view at once.
     * Assigning an equal value does nothing. Before onCreateView runs, the value is only stored,
     * and update picks it up later.
     */
    var profile: Profile? = null
        set(value) {
            if (field != value) {
                field = value
                view?.let {
                    update(it)
                }
            }
        }

    /**
     * Receives the ScrollView's scrollY, in pixels, on each scroll change while the fragment is
     * added.
     */
    var scrollListener: ((Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_profile_about, container, false)
        scrollView = view.findViewById(R.id.scroll)
        // The listener is removed in onDestroyView, so each created view carries exactly one
        // registration.
        scrollView.viewTreeObserver.addOnScrollChangedListener(onScrollChanged)
        update(view)
        return view
    }

    private val onScrollChanged = ViewTreeObserver.OnScrollChangedListener {
        // Skips callbacks that arrive while the fragment is not added to an activity.
        if (isAdded) {
            scrollListener?.invoke(scrollView.scrollY)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scrollView.viewTreeObserver.removeOnScrollChangedListener(onScrollChanged)
    }

    /**
     * With a null profile nothing is touched and the layout keeps its defaults. When createdAt is
     * null, the join date view is left as it was.
     */
    private fun update(view: View) {
        profile?.let { profile ->
            val memberNumber: TextView = view.findViewById(R.id.member_number)
            memberNumber.text = "Member #${profile.id}"

            val description: TextView = view.findViewById(R.id.description)
            // Tags are linkified first. LinkMovementMethod makes the spans clickable, and Linkify
            // then adds web URL spans to the same text.
            description.text = linkifyTags(view.context, profile.description ?: "")
            description.movementMethod = LinkMovementMethod()
            Linkify.addLinks(description, Linkify.WEB_URLS)

            profile.createdAt?.let { createdAt ->
                val joinDate: TextView = view.findViewById(R.id.join_date)
                // Uses a fixed US locale: the month name is spelled out in English, the day has no
                // padding and the year has four digits, whatever the device language.
                val formatter = SimpleDateFormat("MMMM d, yyyy", Locale.US)
                joinDate.text = "Joined ${formatter.format(createdAt)}"
            }

            val postCount: TextView = view.findViewById(R.id.post_count)
            // A null count sets the text to null and clears the view. Otherwise count both selects
            // the plural form and fills the format argument, so 1 and 3 can use different strings.
            postCount.text = profile.postCount?.let { count ->
                view.resources.getQuantityString(R.plurals.profile_post_count, count, count)
            }

            // Each update builds a new layout manager and adapter, replacing the previous badge
            // list.
            view.findViewById<RecyclerView>(R.id.badges).apply {
                layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                adapter = AchievementListAdapter().apply {
                    items = profile.achievements ?: listOf()
                }
            }
        }
    }

    /**
     * Declared inner so it can reach the fragment for Glide and for its activity.
     */
    inner class AchievementListAdapter: RecyclerView.Adapter<AchievementListAdapter.ViewHolder>() {

        /**
         * Must be set before the RecyclerView asks for the item count. Update assigns it, using an
         * empty list when the profile has no achievements.
         */
        lateinit var items: List<Achievement>

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.achievement_list_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val achievement = items[position]
            // Glide is scoped to the fragment, so loads follow the fragment's lifecycle.
            Glide.with(this@ProfileAboutFragment).load(achievement.badgeUri).into(holder.imageView)
            holder.nameView.text = achievement.name
            holder.imageView.setOnClickListener {
                val modal = AchievementDialog.newInstance(achievement)
                // Requires the fragment to be attached to an activity. The tag "achievement" names
                // the dialog in the activity's fragment manager.
                modal.show(activity!!.supportFragmentManager, "achievement")
            }
        }

        inner class ViewHolder(row: View): RecyclerView.ViewHolder(row) {
            val imageView: ImageView = row.findViewById(R.id.image)
            val nameView: TextView = row.findViewById(R.id.name)
        }

    }

    /**
     * A nested class, not an inner one, so the framework can recreate it on its own. All of its
     * state comes from its arguments.
     */
    class AchievementDialog: DialogFragment() {

        private lateinit var badgeUri: Uri
        private lateinit var name: String
        private var description: String? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // newInstance always puts all three keys. Badge URI and name are required by the !!,
            // while description may be null.
            arguments?.let {
                badgeUri = it.getParcelable(ARG_BADGE_URI)!!
                name = it.getString(ARG_NAME)!!
                description = it.getString(ARG_DESCRIPTION)
            }
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val view = inflater.inflate(R.layout.fragment_achievement, container, false)
            val imageView = view.findViewById<ImageView>(R.id.image)
            val nameView = view.findViewById<TextView>(R.id.name)
            val descriptionView = view.findViewById<TextView>(R.id.description)

            Glide.with(this).load(badgeUri).into(imageView)
            nameView.text = name
            descriptionView.text = description
            // Linkify runs after the text is set so that it scans the description. A null
            // description gives empty text with no links.
            Linkify.addLinks(descriptionView, Linkify.WEB_URLS)
            descriptionView.movementMethod = LinkMovementMethod()
            return view
        }

        companion object {

            private const val ARG_BADGE_URI = "badge_uri"
            private const val ARG_NAME = "name"
            private const val ARG_DESCRIPTION = "description"

            fun newInstance(achievement: Achievement) =
                AchievementDialog().apply {
                    arguments = Bundle().apply {
                        putParcelable(ARG_BADGE_URI, achievement.badgeUri)
                        putString(ARG_NAME, achievement.name)
                        putString(ARG_DESCRIPTION, achievement.description)
                    }
                }
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(profile: Profile) = ProfileAboutFragment().apply {
            // The profile is set through the setter before any view exists, so it is only stored
            // here. The Bundle stays empty.
            this.profile = profile
            arguments = Bundle()
        }
    }

}
