/*
 * Lets the user write a new post or edit an existing one, then hands a Post built from the form to
 * PostEditorViewModel to upload or update. The factory arguments pick the mode: a post_id loads an
 * existing post, while image, collab_id and parent_id set up a new one. Text watchers on the title
 * and description update the character counters and drive a child SearchFragment that suggests
 * users for "@" words and hashtags for "#" words, and a chosen suggestion replaces the partial
 * word. Observers wired in initObservers react to publish status, errors, the channel list and the
 * loaded post. The options menu is rebuilt to show either an OK item while suggestions are open or
 * a Send item once loading ends.
 */
package se.velritec.artx.ui.post

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Context.INPUT_METHOD_SERVICE
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.File
import java.io.FileNotFoundException
import java.util.Date

import se.velritec.artx.R
import se.velritec.artx.databinding.PostEditorFragmentBinding
import se.velritec.artx.model.Channel
import se.velritec.artx.model.Community
import se.velritec.artx.model.Hashtag
import se.velritec.artx.model.Post
import se.velritec.artx.model.Profile
import se.velritec.artx.model.PublishState
import se.velritec.artx.ui.channel.ChannelListViewModel
import se.velritec.artx.ui.search.SearchFragment
import se.velritec.artx.ui.search.SearchFragmentListener
import se.velritec.artx.utils.copy

/**
 * Implements SearchFragmentListener so the child search fragment can report a chosen user or tag
 * back here for insertion at the cursor.
 */
class PostEditorFragment : Fragment(), SearchFragmentListener {
    /**
     * Assigned in initObservers, which runs from onCreateView, so it exists only after the view is
     * built; onViewCreated depends on that order when it calls load.
     */
    private lateinit var viewModel: PostEditorViewModel

    private lateinit var binding: PostEditorFragmentBinding

    /**
     * Reuses a child fragment already attached under R.id.search_fragment, or adds a new one; its
     * listener is cleared in onDestroyView.
     */
    private lateinit var searchFragment: SearchFragment

    /**
     * Holds the activity title from onCreate so hideSuggestions can restore it after
     * showSuggestions replaces it with "users" or "hashtags".
     */
    private lateinit var defaultTitle: CharSequence

    /**
     * Set only when onCreateOptionsMenu adds the Send item, so it stays null while suggestions are
     * shown or loading is visible; every use is null-safe.
     */
    private var sendBtn: MenuItem? = null

    private var onBackPressedCallback: OnBackPressedCallback? = null

    /**
     * Image to post, taken from the "image" argument or from the chooser in onActivityResult;
     * sendNew copies its content into a cache file before uploading.
     */
    private var sharedUri: Uri? = null

    /**
     * When present, the collaboration and download toggles are forced on and hidden in
     * onCreateView.
     */
    private var collabId: String? = null

    private var parentId: String? = null

    private var image: Bitmap? = null

    /**
     * Filtered channel list behind the spinner; spinner position 0 is the "profile only" entry, so
     * channels[i] sits at position i + 1.
     */
    private var channels: List<Channel> = listOf()

    private var channelListViewModel: ChannelListViewModel? = null

    /**
     * Becomes non-null once the view model delivers a loaded post; its presence makes isUpdate
     * true and lets makePost keep the original id and time.
     */
    private var post: Post? = null

    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity())

        // Needed so the fragment's onCreateOptionsMenu is called and can add the OK or Send item.
        setHasOptionsMenu(true)

        // Runs on every creation; the outcome of the request is only logged in
        // onRequestPermissionsResult.
        if (!checkPermission()) {
            requestPermission()
        }

        defaultTitle = activity?.title ?: ""

        // Arguments are read here because onCreateView already needs collabId and sharedUri.
        sharedUri = arguments?.get("image") as Uri?
        collabId = arguments?.get("collab_id") as String?
        parentId = arguments?.get("parent_id") as String?

        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this, true) {
            // A back press first closes the suggestion panel; only a press with no suggestions
            // showing goes on to confirmCancel.
            if (isShowingSuggestions()) {
                hideSuggestions()
            } else {
                confirmCancel()
            }
        }
    }

    private fun isUpdate(): Boolean {
        return post != null
    }

    /**
     * Asks before discarding only a new post with typed text, for example a title "Sky" with an
     * empty description; an edit, or a new post with both fields empty, closes at once.
     */
    private fun confirmCancel() {
        // A null field counts as empty, like a zero-length one.
        fun isEmpty(field: CharSequence?): Boolean {
            field ?: return true
            return field.isEmpty()
        }

        if (!isUpdate()) {
            val titleEmpty = isEmpty(binding.title.text)
            val descriptionEmpty = isEmpty(binding.description.text)
            if (!(titleEmpty && descriptionEmpty)) {
                AlertDialog.Builder(context)
                    .setMessage(R.string.post_confirm_discard)
                    .setPositiveButton(R.string.discard) { _, _ ->
                        this.activity?.finish()
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
                // Returns so the activity is not finished while the dialog is open; Discard
                // finishes it from the button handler.
                return
            }
        }
        this.activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PostEditorFragmentBinding.inflate(inflater, container, false)

        binding.collabHeader.visibility = if (collabId != null) View.VISIBLE else View.GONE

        // The image toggles stay hidden until an image exists: a shared image, a picked one, or a
        // loaded post of type "image".
        setImageOptionsVisible(false)

        // This local shadows the image field; if there is no uri or loadBitmap returns null, the
        // placeholder is shown instead.
        var image: Bitmap? = null;
        if (sharedUri != null) {
            image = loadBitmap(sharedUri!!)
            binding.thumb.setImageBitmap(image)
            setImageOptionsVisible(true)
        }
        if (image == null) {
            binding.thumb.setImageResource(R.drawable.post_placeholder)
        }
        this.image = image

        // A thumbnail tap opens the picker only for a new post without a shared image.
        // requireArguments throws when there are no arguments, and both newInstance variants set
        // them.
        if (requireArguments().get("post_id") == null && requireArguments().get("image") == null) {
            binding.thumb.setOnClickListener { pickImage() }
        }

        // Captures the counter's original color before any red is applied so it can be restored
        // once the text is short enough.
        val textColorDefault = binding.titleRemaining.currentTextColor

        // Any focus change on the title hides suggestions, so an open list never belongs to the
        // other field.
        binding.title.setOnFocusChangeListener { _, _ -> hideSuggestions() }
        binding.title.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun afterTextChanged(e: Editable?) {
                val length = e?.length ?: 0
                // The counter shows the length against 50; 53 characters shows 53 of 50 in red.
                // Input is not truncated.
                binding.titleRemaining.text = getString(
                    R.string.characters_remaining,
                    length,
                    50
                )
                binding.titleRemaining.setTextColor(
                    if (length > 50) Color.RED else textColorDefault
                )
                // Re-checks the word at the cursor after every edit, so suggestions open or close
                // as the user types.
                handleTagSearch(binding.title)
            }
        })
        binding.description.setOnFocusChangeListener { _, _ -> hideSuggestions() }
        binding.description.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun afterTextChanged(e: Editable?) {
                val length = e?.length ?: 0
                // Same counter logic as the title, with a limit of 1000.
                binding.descriptionRemaining.text = getString(
                    R.string.characters_remaining,
                    length,
                    1000
                )
                binding.descriptionRemaining.setTextColor(
                    if (length > 1000) Color.RED else textColorDefault
                )
                handleTagSearch(binding.description)
            }
        })

        // Collaboration requires downloads: checking it forces download on and locks it, while
        // unchecking only unlocks it and leaves it checked.
        binding.allowCollaboration.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                binding.allowDownload.isChecked = true
                binding.allowDownload.isEnabled = false
            } else {
                binding.allowDownload.isEnabled = true
            }
        }

        if (collabId != null) {
            binding.allowCollaboration.isChecked = true
            binding.allowCollaboration.visibility = View.GONE
            binding.allowCollaborationInfo.visibility = View.GONE
            binding.allowDownload.isChecked = true
            binding.allowDownload.visibility = View.GONE
            binding.allowDownloadInfo.visibility = View.GONE
        }

        // Looking up by id first avoids adding a second search fragment when the view is
        // recreated.
        searchFragment =
            childFragmentManager.findFragmentById(R.id.search_fragment) as? SearchFragment
                ?: SearchFragment.newInstance(false).also {
                    childFragmentManager.beginTransaction().add(R.id.search_fragment, it).commit()
                }

        searchFragment.listener = this

        // Creates the view model and registers observers; this must happen before onViewCreated
        // calls viewModel.load.
        initObservers()

        return binding.root
    }

    private fun setImageOptionsVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        binding.sensitive.visibility = visibility
        binding.sensitiveInfo.visibility = visibility
        binding.allowCollaboration.visibility = visibility
        binding.allowCollaborationInfo.visibility = visibility
        binding.allowDownload.visibility = visibility
        binding.allowDownloadInfo.visibility = visibility
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps Send hidden until isLoading reports false; sendBtn may still be null here if the
        // menu has not been created yet.
        sendBtn?.isVisible = false

        // With a post_id the existing post is loaded for editing; otherwise the no-argument load
        // is used.
        val postId = arguments?.getString("post_id")
        if (postId != null) {
            viewModel.load(postId)
        } else {
            viewModel.load()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears the listener so the search fragment cannot call back into this fragment after its
        // binding is gone.
        searchFragment.listener = null
    }

    override fun onUserSelected(profile: Profile) {
        replaceWithSuggestion("@${profile.username}")
    }

    override fun onTagSelected(tag: Hashtag) {
        replaceWithSuggestion("#${tag.name}")
    }

    private fun replaceWithSuggestion(suggestion: String) {
        (view?.findFocus() as? EditText)?.let { edit ->
            val pos = edit.selectionStart
            // selectionStart is -1 when the field has no selection, so nothing is replaced.
            if (pos >= 0) {
                val text = edit.text.subSequence(0, pos).toString()
                val index = text.lastIndexOfAny(" \n".toCharArray()) + 1
                val partial = text.substring(index)
                // Mirrors handleTagSearch, so a lone "@" or "#" is never replaced.
                if (partial.length > 1) {
                    edit.text.replace(index, pos, "$suggestion ")
                    edit.setSelection(index + suggestion.length + 1)
                }
            }
        }
    }

    // Shows user or hashtag suggestions while the word at the cursor starts with @ or #
    private fun handleTagSearch(edit: EditText) {
        val pos = edit.selectionStart
        // Hides suggestions when the cursor is at the start or a range is selected, since there is
        // no single partial word to match.
        if (pos == 0 || pos != edit.selectionEnd) {
            hideSuggestions()
            return
        }

        val text = edit.text.subSequence(0, pos).toString()
        // lastIndexOfAny returns -1 when there is no space or newline, so the index becomes 0 and
        // the whole prefix is the word; "#sk" typed at the start gives "#sk".
        val index = text.lastIndexOfAny(" \n".toCharArray()) + 1
        val partial = text.substring(index)
        // At least one character must follow the prefix, so typing only "@" hides the list.
        if (partial.length > 1 && (partial[0] == '@' || partial[0] == '#')) {
            showSuggestions(if (partial[0] == '@') R.string.users else R.string.hashtags)
            // The filter keeps the leading "@" or "#".
            searchFragment.filter = partial
        } else {
            hideSuggestions()
        }
    }

    /**
     * While the title has focus, the description container is hidden to make room for the list;
     * invalidateOptionsMenu rebuilds the menu so it shows OK instead of Send.
     */
    private fun showSuggestions(@StringRes activityTitle: Int) {
        binding.searchContainer.visibility = View.VISIBLE
        binding.descriptionContainer.visibility =
            if (binding.title.hasFocus()) View.GONE else View.VISIBLE
        activity?.setTitle(activityTitle)
        activity?.invalidateOptionsMenu()
    }

    private fun hideSuggestions() {
        binding.searchContainer.visibility = View.GONE
        binding.descriptionContainer.visibility = View.VISIBLE
        activity?.title = defaultTitle
        activity?.invalidateOptionsMenu()
    }

    /**
     * The search container's visibility is the only record of suggestion mode; the back callback
     * and onCreateOptionsMenu both rely on it.
     */
    private fun isShowingSuggestions(): Boolean {
        return binding.searchContainer.visibility == View.VISIBLE
    }

    private fun initObservers() {
        // ViewModelProvider(this) scopes the model to this fragment, so it survives configuration
        // changes along with its LiveData.
        viewModel = ViewModelProvider(this).get(PostEditorViewModel::class.java)
        viewModel.status.observe(viewLifecycleOwner) {
            when (it) {
                // While publishing, the overlay covers the editor and Send is disabled so a second
                // tap cannot start another upload.
                PublishState.PENDING -> {
                    binding.progressOverlay.visibility = View.VISIBLE
                    sendBtn?.isEnabled = false
                }

                // Reports RESULT_OK to the caller and closes the editor.
                PublishState.PUBLISHED -> {
                    this@PostEditorFragment.activity?.setResult(RESULT_OK)
                    this@PostEditorFragment.activity?.finish()
                }

                // FAILED, UNPUBLISHED and a null status all restore the editable state the same
                // way.
                PublishState.FAILED -> {
                    binding.progressOverlay.visibility = View.GONE
                    sendBtn?.isEnabled = true
                }

                PublishState.UNPUBLISHED -> {
                    binding.progressOverlay.visibility = View.GONE
                    sendBtn?.isEnabled = true
                }

                null -> {
                    binding.progressOverlay.visibility = View.GONE
                    sendBtn?.isEnabled = true
                }

                else -> {}
            }
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) {
            binding.errorMessage.text = it
            // An empty message hides the error view.
            binding.errorMessage.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }

        viewModel.channels.observe(viewLifecycleOwner) { all ->
            val me = Community.instance.me
            // Admins see every channel, while others see only channels whose permissionMode is
            // null; the list is rebuilt on each emission.
            channels = if (me?.hasAdminRole == true) {
                all
            } else {
                all.filter { it.permissionMode == null }
            }

            // The "profile only" entry at index 0 shifts each channel by one, an offset that
            // selectedChannel and updateChannelSelection both rely on.
            val choices =
                listOf(getString(R.string.post_on_profile_only)) + channels.map { it.name }

            binding.channel.adapter = ArrayAdapter(
                requireActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                choices
            )
            // Called from both the channels and post observers because either may arrive first; a
            // selection is made only once both are present.
            updateChannelSelection()
        }

        viewModel.post.observe(viewLifecycleOwner) {
            // Stored before the form is filled so isUpdate is true and updateChannelSelection can
            // read channelId.
            this@PostEditorFragment.post = it

            if (it.resourceUrl != null) {
                Glide.with(this@PostEditorFragment)
                    .load(it.resourceUrl)
                    .into(binding.thumb)
            }
            // Image options are shown only for posts whose type is "image".
            setImageOptionsVisible(it.type == "image")
            binding.title.setText(it.title)
            binding.description.setText(it.description)
            binding.sensitive.isChecked = it.sensitive
            binding.allowDownload.isChecked = it.allowDownload
            binding.allowCollaboration.isChecked = it.allowCollaboration
            binding.disableComments.isChecked = it.disableComments
            updateChannelSelection()
        }

        viewModel.isLoading.observe(viewLifecycleOwner) {
            // Only the false value is handled: the loading spinner is hidden, and the editor and
            // Send are shown.
            if (!it) {
                binding.loadingProgress.visibility = View.GONE
                binding.editor.visibility = View.VISIBLE
                sendBtn?.isVisible = true
            }
        }
    }

    /**
     * Selects the post's channel when it appears in the filtered list; with channels [A, B] and a
     * post in B, i = 1 gives position 2. With no match, the selection is left unchanged.
     */
    private fun updateChannelSelection() {
        // The adapter is null or empty until the channels observer has run, so this skips early
        // calls from the post observer.
        if (binding.channel.adapter?.isEmpty == false) {
            post?.channelId?.let {
                for (i in 0 until channels.size) {
                    if (it == channels[i].id) {
                        binding.channel.setSelection(i + 1)
                    }
                }
            }
        }
    }

    /**
     * Rebuilt on each invalidateOptionsMenu: suggestions showing gives an OK item that hides them,
     * loading finished gives Send, and loading still visible gives no item.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        if (isShowingSuggestions()) {
            val item = menu.add(android.R.string.ok)
            item.setIcon(R.drawable.ic_done_24dp)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            item.setOnMenuItemClickListener {
                hideSuggestions()
                true
            }
        } else if (binding.loadingProgress.visibility != View.VISIBLE) {
            val item = menu.add(R.string.send)
            item.setIcon(R.drawable.ic_send_24dp)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            item.setOnMenuItemClickListener {
                // Send either updates the loaded post or creates a new one, depending on whether a
                // post was loaded.
                if (isUpdate()) {
                    sendUpdate()
                } else {
                    sendNew()
                }
                true
            }
            // Kept so the status and loading observers can enable, disable or show this item.
            sendBtn = item
        }
    }

    /**
     * The chosen image comes back in onActivityResult under PICK_IMAGE_REQUEST.
     */
    private fun pickImage() {
        val intent = Intent()

        // Show only images, no videos or anything else
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT

        // Always show the chooser (if there are multiple options available)
        startActivityForResult(
            Intent.createChooser(intent, getString(R.string.select_image)),
            PICK_IMAGE_REQUEST
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Runs only for the image-pick request with returned data; otherwise nothing changes.
        if (requestCode == PICK_IMAGE_REQUEST && data != null) {
            //obtain the image URI
            val uri: Uri? = data.data

            //pass the URI to Glide and load the image in an image view
            if (uri != null) {
                // Replacing sharedUri makes the next sendNew upload the picked image.
                sharedUri = uri

                Glide.with(this)
                    .load(uri)
                    .into(binding.thumb)

                setImageOptionsVisible(true)
            }
        }
    }

    /**
     * The bundle keys "image", "collab_id", "parent_id" and "post_id" must match those read in
     * onCreate, onCreateView and onViewCreated.
     */
    companion object {
        const val PERMISSION_REQUEST_CODE = 1
        const val PICK_IMAGE_REQUEST = 1

        /**
         * Factory for a new post; any of the three values may be null.
         */
        fun newInstance(imageUri: Uri?, collabId: String?, parentId: String?): Fragment {
            val fragment = PostEditorFragment()
            val bundle = Bundle()
            bundle.putParcelable("image", imageUri)
            bundle.putString("collab_id", collabId)
            bundle.putString("parent_id", parentId)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Factory for editing; only post_id is set, so collabId and parentId stay null.
         */
        fun newInstance(postId: String): Fragment {
            val fragment = PostEditorFragment()
            val bundle = Bundle()
            bundle.putString("post_id", postId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes the
     * pixels. An image wider or taller than 1920 gets inSampleSize 2, so 4000x3000 decodes to
     * 2000x1500.
     */
    private fun loadBitmap(uri: Uri): Bitmap? {
        // Initial pass to read the size of the bitmap
        val opts = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // The returned value is ignored; this pass only fills outWidth and outHeight.
        loadBitmap(uri, opts)

        if (opts.outWidth > 1920 || opts.outHeight > 1920) {
            opts.inSampleSize = 2
        }
        // Must be reset, or the second pass would again return no bitmap.
        opts.inJustDecodeBounds = false

        return loadBitmap(uri, opts)
    }

    /**
     * Opens a new stream on each call because decoding consumes it, and use closes it. It returns
     * null when there is no activity, no stream or a failed decode. FileNotFoundException and
     * SecurityException also show a toast.
     */
    private fun loadBitmap(uri: Uri, opts: BitmapFactory.Options): Bitmap? {
        return try {
            activity?.contentResolver?.openInputStream(uri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream, null, opts)
            }
        } catch (e: FileNotFoundException) {
            activity?.let {
                Toast.makeText(it, R.string.error_load_image_failed, Toast.LENGTH_LONG).show()
            }
            null
        } catch (e: SecurityException) {
            activity?.let {
                Toast.makeText(it, R.string.error_load_image_failed, Toast.LENGTH_LONG).show()
            }
            null
        }
    }

    /**
     * Spinner position 0 means no channel and returns null; position 2 maps to channels[1].
     */
    private fun selectedChannel(): String? {
        val position = binding.channel.selectedItemPosition
        return if (position > 0) {
            channels[position - 1].id
        } else {
            null
        }
    }

    /**
     * Takes a snapshot of the form. An existing post keeps its id and time, while a new one gets
     * an empty id and the current Date. The type is "image" only when a file is given.
     */
    private fun makePost(me: Profile, imageFile: File?): Post {
        return Post(
                id = post?.id ?: "",
                profile = me,
                time = post?.time ?: Date(),
                type = if (imageFile != null) "image" else "text",
                resourceUrl = if (imageFile != null) Uri.fromFile(imageFile) else null,
                title = binding.title.text.toString(),
                description = binding.description.text.toString(),
                channelId = selectedChannel(),
                sensitive = binding.sensitive.isChecked,
                allowDownload = binding.allowDownload.isChecked,
                disableComments = binding.disableComments.isChecked,
                allowCollaboration = binding.allowCollaboration.isChecked,
                collabId = collabId,
                parentId = parentId
        )
    }

    private fun sendNew() {
        // Without a current profile, returns without any message.
        val me = Community.instance.me ?: return

        hideKeyboard()

        // Only emptiness blocks sending; titles longer than the counter limit are not checked
        // here.
        if (binding.title.text.isEmpty()) {
            Toast.makeText(activity, R.string.error_post_title_required, Toast.LENGTH_SHORT).show()
            return
        }

        sharedUri?.let {
            try {
                val inputStream = activity?.contentResolver?.openInputStream(it)
                if (inputStream != null) {
                    // Uses one fixed cache file name, so each send overwrites the previous
                    // temporary copy.
                    val tempFile = File(requireActivity().cacheDir, "shared-image-temp")
                    copy(inputStream, tempFile)
                    viewModel.upload(makePost(me, tempFile))
                } else {
                    Toast.makeText(activity, R.string.error_send_post_failed, Toast.LENGTH_LONG).show()
                }
            } catch (ex: FileNotFoundException) {
                Toast.makeText(activity, R.string.error_load_image_failed, Toast.LENGTH_LONG).show()
            }
        } ?: run {
            // With no image the post is uploaded as a text post.
            viewModel.upload(makePost(me, null))
        }
    }

    /**
     * Same profile and title checks as sendNew, but builds the post without an image file and
     * calls update.
     */
    private fun sendUpdate() {
        val me = Community.instance.me ?: return

        hideKeyboard()

        if (binding.title.text.isEmpty()) {
            Toast.makeText(activity, R.string.error_post_title_required, Toast.LENGTH_SHORT).show()
            return
        }

        viewModel.update(makePost(me, null))
    }

    /**
     * Does nothing when no view has focus; otherwise the keyboard is hidden using that view's
     * window token.
     */
    private fun hideKeyboard() {
        activity?.let {
            (it.currentFocus ?: return).let { view ->
                (activity?.getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
                requireActivity(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        // When a rationale is due, only a toast is shown and no request is made on this pass;
        // otherwise the system dialog is requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                )
        ) {
            Toast.makeText(context, R.string.permission_prompt_read_external, Toast.LENGTH_LONG).show()
        } else {
            ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                    PERMISSION_REQUEST_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // grantResults is empty when the request is interrupted, so the size is checked
                // before reading the first entry.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("value", "Permission granted to read external storage")
                } else {
                    Log.w("value", "Permission denied to read external storage")
                }
            }
        }
    }
}
