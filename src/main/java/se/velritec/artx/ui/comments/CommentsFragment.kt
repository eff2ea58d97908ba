/*
 * Shows the comments of one post in a bottom-anchored list and lets the user write a new comment,
 * with @user and #tag suggestions from a child SearchFragment. The post id and the post owner's
 * profile id come from the fragment arguments; the post id builds a CommentsViewModel whose
 * comments LiveData redraws the list on each change. Typing runs onTextChanged, which shows or
 * hides the suggestion container and toggles a back callback that closes it; picking a suggestion
 * replaces the word under the caret. Row taps go through small listener classes that call back
 * into the adapter for mentions, profiles, copying, translation and removal.
 */
package se.velritec.artx.ui.comments

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import se.velritec.artx.ProfileActivity
import se.velritec.artx.R
import se.velritec.artx.databinding.CommentsFragmentBinding
import se.velritec.artx.model.Comment
import se.velritec.artx.model.Community
import se.velritec.artx.model.Hashtag
import se.velritec.artx.model.Profile
import se.velritec.artx.model.PublishState
import se.velritec.artx.ui.linkifyTags
import se.velritec.artx.ui.search.SearchFragment
import se.velritec.artx.ui.search.SearchFragmentListener
import se.velritec.artx.utils.relativeDateText
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference

/**
 * Acts as the SearchFragment's listener so a picked profile or tag lands in the comment box.
 */
class CommentsFragment :
        Fragment(),
        SearchFragmentListener {
    /**
     * Assigned in onActivityCreated, so it may only be used from that point on.
     */
    private lateinit var viewModel: CommentsViewModel
    /**
     * The child fragment that lists suggestions; onTextChanged feeds it the current token through
     * its filter.
     */
    private lateinit var searchFragment: SearchFragment
    private lateinit var viewAdapter: CommentsAdapter
    /**
     * Internal so the top-level ShowKeyboard runnable can reach the comment input.
     */
    internal lateinit var binding: CommentsFragmentBinding

    private lateinit var postId: String
    /**
     * Compared with the signed-in profile in showCommentMenu so the post's owner may remove any
     * comment on it.
     */
    private lateinit var postProfileId: String

    /**
     * Enabled only while the suggestion container is visible, so Back first closes the suggestions
     * instead of leaving the screen.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    companion object {
        /**
         * The argument keys must match the ones read in onCreate, where a missing value makes the
         * non-null assertion throw.
         */
        fun newInstance(postId: String, postProfileId: String): Fragment {
            val fragment = CommentsFragment()
            val args = bundleOf("post_id" to postId, "post_profile_id" to postProfileId)
            fragment.arguments = args;
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        postId = requireArguments().getString("post_id")!!
        postProfileId = requireArguments().getString("post_profile_id")!!

        // Registered with this fragment as lifecycle owner and created disabled; showSuggestions
        // and hideSuggestions flip it.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this, enabled = false) {
            hideSuggestions();
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CommentsFragmentBinding.inflate(inflater, container, false)
        viewAdapter = CommentsAdapter().apply {
            // The items field is lateinit, so it gets an empty list to keep getItemCount from
            // throwing before the first LiveData value arrives.
            items = Collections.emptyList()
        }
        binding.comments.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context).apply {
                // Reverse layout puts the first item at the bottom, next to the input box.
                reverseLayout = true
            }
            adapter = viewAdapter;
        }

        // After recreation the child fragment manager restores the SearchFragment on its own, so
        // it is looked up first and only added when absent, avoiding a second copy.
        val searchFragment: SearchFragment? = childFragmentManager.findFragmentById(R.id.search_fragment) as? SearchFragment

        if (searchFragment == null) {
            val fragment = SearchFragment.newInstance(false)
            childFragmentManager.beginTransaction().add(R.id.search_fragment, fragment).commit()
            this.searchFragment = fragment;
        } else {
            this.searchFragment = searchFragment;
        }

        // Reattached on every new view and cleared in onDestroyView.
        this.searchFragment.listener = this

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching stops the SearchFragment from calling back into a fragment whose view and
        // binding are gone.
        searchFragment.listener = null
    }

    override fun onUserSelected(profile: Profile) {
        replaceWithSuggestion("@${profile.username}")
    }

    override fun onTagSelected(tag: Hashtag) {
        replaceWithSuggestion("#${tag.name}")
    }

    private fun replaceWithSuggestion(suggestion: String) {
        var start = binding.newComment.selectionStart
        val preText = binding.newComment.text.subSequence(0, start).toString()
        val idx = preText.lastIndexOf(' ') + 1
        val tokenLength = preText.substring(idx).length
        // Same length rule as onTextChanged, so a lone "@" or "#" is left alone.
        if (tokenLength > 1) {
            // replace the token with the suggestion
            binding.newComment.text.replace(idx, start, "$suggestion ")
            binding.newComment.setSelection(idx + suggestion.length + 1) // +1 for the space we're inserting at the end
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ViewModelProvider reuses an existing CommentsViewModel for this fragment, so the factory
        // only runs when none exists yet and passes the post id in.
        val factory = object: ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return CommentsViewModel(postId) as T
            }
        }

        viewModel = ViewModelProvider(this, factory).get(CommentsViewModel::class.java)
        // A null value, or a value with null items, is treated as a failed load: a toast is shown
        // and the list is emptied.
        viewModel.comments.observe(viewLifecycleOwner, Observer {
            val progress = view!!.findViewById<ProgressBar>(R.id.progress)
            progress.visibility = View.GONE

            viewAdapter.items = it?.items ?: run {
                Toast.makeText(requireContext(), R.string.error_load_comments_failed, Toast.LENGTH_SHORT).show();
                Collections.emptyList<Comment>()
            }
            // The whole list is replaced, so every row is redrawn.
            viewAdapter.notifyDataSetChanged();
        })

        binding.comments.setPadding(0, 0, 0, 0)
        // Only afterTextChanged does work; the other two callbacks are required by the interface.
        binding.newComment.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) = onTextChanged()

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        binding.sendBtn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // The trimmed text is posted, and blank input does nothing.
                val text = binding.newComment.text.trim()
                if (!text.isBlank()) {
                    viewModel.postComment(text.toString());
                    // Clearing the text also fires the text watcher, which disables the send
                    // button again.
                    binding.newComment.setText("");
                    hideSuggestions();
                }
            }
        })
        // Stays disabled until onTextChanged sees non-blank text.
        binding.sendBtn.isEnabled = false
    }

    /**
     * Suggestions appear only for a single caret (no selection) past the start, when the word
     * before it starts with "@" or "#" and has at least one more character. Example: "hi #ar" with
     * the caret at the end sets the filter to "#ar"; "hi #" hides the suggestions.
     */
    private fun onTextChanged() {
        if (binding.newComment.text.isBlank()) {
            hideSuggestions();
            binding.sendBtn.isEnabled = false
            return
        }

        binding.sendBtn.isEnabled = true

        val start = binding.newComment.selectionStart
        if (start == 0 || start != binding.newComment.selectionEnd) {
            hideSuggestions();
            return
        }

        val pretext = binding.newComment.text.subSequence(0, start).toString()
        val idx = pretext.lastIndexOf(' ') + 1
        val token = pretext.substring(idx)

        if (token.length > 1 && (token[0] == '@' || token[0] == '#')) {
            showSuggestions()
            // The filter gets the whole token, prefix included.
            searchFragment.filter = token
        } else {
            hideSuggestions();
        }
    }

    /**
     * Needs the fragment's view; the non-null assertion throws if it is called without one.
     */
    private fun showSuggestions() {
        val container = view!!.findViewById<FrameLayout>(R.id.search_container)
        container.visibility = View.VISIBLE;
        onBackPressedCallback.isEnabled = true;
    }

    private fun hideSuggestions() {
        val container = view!!.findViewById<FrameLayout>(R.id.search_container)
        container.visibility = View.GONE;
        onBackPressedCallback.isEnabled = false;
    }

    /**
     * Inner so it can reach the view model, binding, post ids and string resources of the
     * fragment.
     */
    inner class CommentsAdapter() : RecyclerView.Adapter<CommentsAdapter.ViewHolder>()
    {
        lateinit var items: List<Comment>;
        /**
         * Exposed for the top-level listener classes, which need the fragment to start activities
         * and reach the input.
         */
        val fragment get() = this@CommentsFragment

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.comment, parent, false)
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val comment = items[position];

            // The bubble's own padding is read back so the time line lines up with the text inside
            // whichever bubble was chosen.
            holder.messageView.setBackgroundResource(if (comment.profile.isMe) R.drawable.chat_bubble_me else R.drawable.chat_bubble);
            val padding = Rect()
            holder.messageView.background.getPadding(padding)
            holder.time.setPadding(padding.left, 0, padding.right, 0);

            // The signed-in user's comments use white text; others keep the color captured from
            // the layout.
            val textColor = if (comment.profile.isMe) Color.WHITE else holder.defaultTextColor
            // Rows are recycled, so when there is no username the name and the profile click
            // listener from an earlier bind must be cleared.
            if (TextUtils.isEmpty(comment.profile.username)) {
                holder.username.visibility = View.GONE
                holder.name.text = null
                holder.profileImage.setOnClickListener(null)
            } else {
                holder.username.visibility = View.VISIBLE
                holder.username.setTextColor(textColor)
                holder.username.text = comment.profile.username
                holder.username.setOnClickListener(MentionAuthor(this, comment))
                holder.name.text = comment.profile.name
                holder.name.setTextColor(textColor)
                holder.profileImage.setOnClickListener(OpenAuthorProfile(this, position))
            }
            holder.text.setTextColor(textColor)
            // Links take the text color, so linkified tags look like the rest of the message.
            holder.text.setLinkTextColor(textColor)
            holder.text.text = comment.text;
            holder.text.linkifyTags()
            // Without a LinkMovementMethod the spans added by linkifyTags would not react to taps.
            holder.text.movementMethod = LinkMovementMethod();
            // Comments whose publish failed are drawn faded.
            holder.text.alpha = if (comment.state == PublishState.FAILED) 0.3F else 1F;

            val translatedText = comment.translatedText
            // With a detected language the header reads "<language> - <header>", otherwise just
            // the header string.
            if (translatedText != null) {
                holder.translatedText.visibility = View.VISIBLE
                holder.translatedHeader.visibility = View.VISIBLE
                holder.translatedText.setTextColor(textColor)
                holder.translatedHeader.setTextColor(textColor)
                val headerBase = getString(R.string.translated_by_google)
                val headerPrefix: String? = comment.detectedLanguage
                holder.translatedHeader.text = if (headerPrefix != null) "$headerPrefix - $headerBase" else headerBase
                holder.translatedText.text = translatedText
                holder.translatedText.linkifyTags()
                holder.translatedText.movementMethod = LinkMovementMethod();
            } else {
                holder.translatedHeader.visibility = View.GONE
                holder.translatedText.visibility = View.GONE
                // Cleared because a recycled row may still hold an earlier comment's translation.
                holder.translatedText.text = ""
            }

            // Pending, deleting and failed comments show their state in place of a time.
            holder.time.text = when (comment.state) {
                PublishState.PENDING -> getString(R.string.sending)
                PublishState.DELETING -> getString(R.string.removing)
                PublishState.FAILED -> getString(R.string.error_failed)
                else -> relativeDateText(holder.time.context, comment.createdAt)
            };

            // The text view gets the same listener so taps on it open the menu too.
            holder.itemView.setOnClickListener(ShowCommentMenu(this, position))
            holder.text.setOnClickListener(ShowCommentMenu(this, position))
            Glide
                .with(holder.profileImage)
                .load(comment.profile.profileImageUri)
                .circleCrop()
                .into(holder.profileImage)
        }

        /**
         * Options are kept as string resource ids, and the dialog labels are mapped from that same
         * array, so CommentMenuChoice can turn a tapped index back into an id. Reply and copy are
         * always there, translate is added for moderators, and remove for the post owner or the
         * comment's author. Example: a moderator on their own post sees four entries, and index 3
         * means remove.
         */
        fun showCommentMenu(position: Int)
        {
            val comment = items[position];
            // A shared holder whose final array CommentMenuChoice reads when an entry is tapped.
            val options = AtomicReference<Array<Int>?>(arrayOf(R.string.post_comment_reply, R.string.copy));
            if (Community.instance.me?.hasModeratorRole == true) {
                options.set(options.get()!! + R.string.translate_with_google)
            }
            val me = Community.instance.me
            if (me != null && (postProfileId == me.id || comment.profile.id == me.id)) {
                options.set(options.get()!! + R.string.remove);
            }
            AlertDialog.Builder(context)
                .setItems(options.get()!!.map { i -> getString(i) }.toTypedArray(), CommentMenuChoice(this, options, comment, position))
                .show();
        }

        fun mention(username: String)
        {
            var curText = binding.newComment.text.toString();
            var emptyText: Boolean = curText.isEmpty()
            if (!emptyText && curText.lastOrNull() != ' ') {
                curText += " ";
            }

            val newText = "${curText}@${username} ";
            binding.newComment.setText(newText);
            binding.newComment.setSelection(newText.length);
            if (emptyText) {
                binding.newComment.requestFocus();
                // The keyboard is shown 200 ms later through the ShowKeyboard runnable, not right
                // away.
                binding.newComment.postDelayed(ShowKeyboard(this), 200);
            }
        }

        fun copy(text: String)
        {
            // Does nothing when the fragment is not attached to an activity.
            val context = activity
            if (context != null)
            {
                val service = context.getSystemService(Context.CLIPBOARD_SERVICE)
                val clipboard = service as ClipboardManager;
                val clip = ClipData.newPlainText(getString(R.string.comment), text)
                try {
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                } catch (ex: SecurityException) {
                    Toast.makeText(context, getString(R.string.error_copy_to_clipboard_denied, ex.localizedMessage), Toast.LENGTH_LONG).show();
                }
            }
        }

        fun translate(position: Int)
        {
            // Reads the comment at this position in the current list when the menu entry is
            // tapped.
            viewModel.translateComment(items[position]);
        }

        /**
         * Only the positive button removes the comment; cancel or dismissing the dialog does
         * nothing.
         */
        fun confirmRemove(current: Comment)
        {
            AlertDialog.Builder(context)
                    .setMessage(R.string.post_comment_remove_confirm)
                    .setPositiveButton(R.string.remove, RemoveCommentOnConfirm(this, current))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setCancelable(true)
                    .show();
        }

        fun remove(current: Comment)
        {
            viewModel.removeComment(postId, current);
            // Redraws all rows right after asking the view model to remove the comment.
            viewAdapter.notifyDataSetChanged();
        }

        /**
         * Looks each view up once per row.
         */
        inner class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
            val profileImage = row.findViewById<ImageView>(R.id.profile_image);
            val username = row.findViewById<TextView>(R.id.username);
            val name = row.findViewById<TextView>(R.id.name);
            val messageView = row.findViewById<View>(R.id.message);
            val text = row.findViewById<TextView>(R.id.text);
            val translatedHeader = row.findViewById<TextView>(R.id.translation_header);
            val translatedText = row.findViewById<TextView>(R.id.translated_text);
            val time = row.findViewById<TextView>(R.id.time);
            /**
             * Read before any bind changes it, so it keeps the layout's own color for comments by
             * other users.
             */
            val defaultTextColor = text.currentTextColor
        }
    }
}

/**
 * Holds the comment itself, so the mention uses the username known when the row was bound.
 */
private class MentionAuthor(val adapter: CommentsFragment.CommentsAdapter, val item: Comment) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.mention(item.profile.username)
    }
}

/**
 * Holds a position and reads the item only when tapped, then opens ProfileActivity with the
 * author's username as the "username" extra.
 */
private class OpenAuthorProfile(val adapter: CommentsFragment.CommentsAdapter, val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(adapter.fragment.activity, ProfileActivity::class.java)
        intent.putExtra("username", adapter.items[position].profile.username)
        adapter.fragment.startActivity(intent)
    }
}

/**
 * Holds the bound position for showCommentMenu.
 */
private class ShowCommentMenu(val adapter: CommentsFragment.CommentsAdapter, val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.showCommentMenu(position)
    }
}

/**
 * The dialog's index is mapped through the same id array showCommentMenu built; ids not listed in
 * the when are ignored.
 */
private class CommentMenuChoice(val adapter: CommentsFragment.CommentsAdapter, val options: AtomicReference<Array<Int>?>,
                                   val comment: Comment, val position: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (options.get()!![which]) {
            R.string.post_comment_reply -> {
                adapter.mention(comment.profile.username)
            }
            R.string.translate_with_google -> {
                adapter.translate(position)
            }
            R.string.copy -> {
                adapter.copy(comment.text)
            }
            R.string.remove -> {
                adapter.confirmRemove(comment)
            }
        }
    }
}

/**
 * Asks the activity's input method service to show the keyboard for the comment input.
 */
private class ShowKeyboard(val adapter: CommentsFragment.CommentsAdapter) : Runnable {
    override fun run() {
        (adapter.fragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(adapter.fragment.binding.newComment,
                InputMethodManager.SHOW_IMPLICIT)
    }
}

/**
 * Runs only from the positive button of the remove confirmation dialog.
 */
private class RemoveCommentOnConfirm(val adapter: CommentsFragment.CommentsAdapter, val comment: Comment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        adapter.remove(comment)
    }
}
