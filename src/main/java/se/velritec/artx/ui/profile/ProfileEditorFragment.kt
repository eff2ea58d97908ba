/*
 * Lets the user edit their existing profile or create a new one, and submits the result through
 * Community.instance. The create_new argument picks the path. In create mode the form shows at
 * once. Otherwise onActivityCreated loads the current profile, fills the fields and only then
 * marks it loaded so the Save menu item can appear. Images picked through the system chooser are
 * written back into the fragment arguments, where doSave reads them when building the Profile.
 * Saving starts in save, which asks for confirmation when the username differs from the loaded
 * one; a successful save finishes the activity with RESULT_OK.
 */
package se.velritec.artx.ui.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import java.util.Date

import se.velritec.artx.App
import se.velritec.artx.R
import se.velritec.artx.databinding.FragmentProfileEditorBinding
import se.velritec.artx.model.Community
import se.velritec.artx.model.Profile

/**
 * A [Fragment] for editing the user's profile, or creating a new one.
 * Activities that contain this fragment may implement the
 * [ProfileEditorFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [ProfileEditorFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ProfileEditorFragment : Fragment() {
    /**
     * Assigned in onCreateView, so every view access must happen after inflation; as a lateinit,
     * an earlier read throws.
     */
    private lateinit var binding: FragmentProfileEditorBinding

    /**
     * Set in onAttach only when the host implements OnFragmentInteractionListener, and cleared in
     * onDetach.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Read from the arguments in onCreate; stays false when the fragment has no arguments.
     */
    private var createNew: Boolean = false
    /**
     * Gates the Save menu item: true at once in create mode, but in edit mode only after the
     * profile has loaded and the fields are filled.
     */
    private var isLoaded:Boolean = false
    /**
     * Stays null in create mode, so save never shows the username dialog there; in edit mode it
     * holds the profile as loaded, for the username comparison.
     */
    private var loadedProfile: Profile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked and no Save item can appear.
        setHasOptionsMenu(true)
        arguments?.let {
            createNew = it.getBoolean(ARG_CREATE_NEW);
        }
        // The permission is asked for when the fragment is created; onRequestPermissionsResult
        // only logs the outcome, so a denial does not block the editor.
        if (!checkPermission()) {
            requestPermission()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentProfileEditorBinding.inflate(inflater, container, false);
        return binding.root;
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (createNew) {
            isLoaded = true
            binding.progressView.visibility = View.GONE
            binding.profileView.visibility = View.VISIBLE
        } else {
            isLoaded = false
            binding.progressView.visibility = View.VISIBLE
            binding.profileView.visibility = View.INVISIBLE
            // The callback first checks that the activity is still alive before touching any view.
            // A null profile shows an error toast and closes the activity; the error value itself
            // is not read.
            Community.instance.loadMyProfile { profile, error ->
                if (activity != null
                    && !(activity?.isFinishing ?: false)
                    && !(activity?.isDestroyed ?: false)) {
                    binding.progressView.visibility = View.GONE
                    loadedProfile = profile
                    if (profile != null) {
                        binding.username.setText(profile.username)
                        // A non-null usernameUnlockedAt locks the username. The field is disabled
                        // and the lock text shows that moment as a formatted date and time.
                        // Otherwise the field stays editable and the edit warning is shown.
                        if (profile.usernameUnlockedAt != null) {
                            binding.usernameEditWarning.visibility = View.GONE
                            binding.usernameLockInfo.visibility = View.VISIBLE
                            val timestamp = DateUtils.formatDateTime(
                                binding.usernameLockInfo.context, profile.usernameUnlockedAt.time,
                                    DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE)
                            binding.usernameLockInfo.text = getString(R.string.profile_username_lock_info, timestamp)
                            binding.username.isEnabled = false
                        } else {
                            binding.usernameEditWarning.visibility = View.VISIBLE
                            binding.usernameLockInfo.visibility = View.GONE
                            binding.username.isEnabled = true
                        }

                        binding.name.setText(profile.name)
                        binding.about.setText(profile.description)
                        Glide.with(this).load(profile.backdropImageUri).into(binding.backdropImage)
                        Glide.with(this).load(profile.profileImageUri).circleCrop().into(binding.profileImage)

                        // Set only after the fields are filled. invalidateOptionsMenu then
                        // rebuilds the menu, so onCreateOptionsMenu adds the Save item.
                        isLoaded = true
                        binding.profileView.visibility = View.VISIBLE
                        activity?.invalidateOptionsMenu()
                    } else {
                        Toast.makeText(
                            activity,
                            R.string.error_load_profile_failed,
                            Toast.LENGTH_LONG
                        ).show()
                        activity?.finish()
                    }
                }
            }
        }

        // The backdrop image and the backdrop button share one request code, so both lead to the
        // same result branch.
        binding.profileImage.setOnClickListener {
            pickImage(PICK_PROFILE_IMAGE_REQUEST)
        }

        binding.backdropImage.setOnClickListener {
            pickImage(PICK_BACKDROP_IMAGE_REQUEST)
        }

        binding.backdropBtn.setOnClickListener {
            pickImage(PICK_BACKDROP_IMAGE_REQUEST)
        }

    }

    /**
     * Forwards the URI to the host; does nothing when the host did not implement the listener.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The Save item is added only once isLoaded is true. Before that, the menu is empty until
        // invalidateOptionsMenu asks for it again.
        if (isLoaded) {
            val saveItem = menu.add(R.string.save)
            saveItem.setIcon(resources.getDrawable(R.drawable.ic_done_24dp))
            saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            saveItem.setOnMenuItemClickListener {
                save()
                true
            }
        }
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * A pick counts only when data carries a non-null URI; resultCode is not examined in these two
     * branches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            PICK_PROFILE_IMAGE_REQUEST -> {
                if (data != null) {
                    val uri = data.data
                    if (uri != null) {
                        // Kept in the arguments so doSave() can pick it up
                        arguments?.putParcelable(ARG_PROFILE_IMAGE_URI, uri)
                        // The preview uses circleCrop, matching how the loaded profile image is
                        // drawn.
                        Glide.with(this).load(uri).circleCrop().into(binding.profileImage)
                    }
                }
            }
            PICK_BACKDROP_IMAGE_REQUEST -> {
                if (data != null) {
                    val uri = data.data
                    if (uri != null) {
                        // Stored under its own key so doSave can send the backdrop separately from
                        // the profile image.
                        arguments?.putParcelable(ARG_BACKDROP_IMAGE_URI, uri)
                        Glide.with(this).load(uri).into(binding.backdropImage)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Asks for any image type through ACTION_GET_CONTENT inside a chooser; the request code comes
     * back to onActivityResult to tell which image to replace.
     */
    private fun pickImage(requestCode: Int) {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(
                intent,
                getString(R.string.select_image)
            ), requestCode
        )
    }

    /**
     * The keyboard is hidden first, then the trimmed username is compared with the loaded one.
     * Example: loaded "anna" and field "anna " trim to equal values, so doSave runs directly;
     * field "anna2" opens the confirmation dialog.
     */
    fun save() {
        val view = this.activity?.currentFocus
        if (view != null) {
            val imm = (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        if (loadedProfile != null && binding.username.text.toString().trim() != loadedProfile?.username) {
            confirmUsernameChange()
        } else {
            doSave()
        }
    }

    /**
     * When App.myProfileId is null nothing happens: no request is sent and the progress view stays
     * hidden.
     */
    private fun doSave() {
        val myProfileId = App.myProfileId
        if (myProfileId != null) {
            // Each image URI is null unless the user picked one while this fragment's arguments
            // were alive.
            val profile = Profile(
                myProfileId,
                binding.username.text.toString().trim(),
                name = binding.name.text.toString(),
                description = binding.about.text.toString(),
                profileImageUri = arguments?.getParcelable(ARG_PROFILE_IMAGE_URI),
                backdropImageUri = arguments?.getParcelable(ARG_BACKDROP_IMAGE_URI)
            )

            binding.progressView.visibility = View.VISIBLE
            binding.errorMessage.visibility = View.GONE

            // In create mode only the username and name are passed to createProfile; the
            // description and images gathered above are not sent.
            if (createNew) {
                Community.instance.createProfile(
                    profile.username,
                    profile.name
                ) { result, data ->
                    if (activity != null
                        && !(activity?.isFinishing ?: false)
                        && !(activity?.isDestroyed ?: false)
                    ) {
                        binding.progressView.visibility = View.GONE
                    }
                    // Success needs both a successful result and non-null returned data; otherwise
                    // the result's error message is shown inline.
                    if (result.isSuccess && data != null) {
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    } else {
                        binding.errorMessage.text = result.errorMessage
                        binding.errorMessage.visibility = View.VISIBLE
                    }
                }
            } else {
                // In edit mode the whole Profile is sent, including any picked image URIs.
                Community.instance.updateMyProfile(profile) { result ->
                    if (activity != null
                        && !(activity?.isFinishing ?: false)
                        && !(activity?.isDestroyed ?: false)
                    ) {
                        binding.progressView.visibility = View.GONE
                    }
                    if (result.isSuccess) {
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    } else {
                        binding.errorMessage.text = result.errorMessage
                        binding.errorMessage.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Save in the dialog runs doSave; cancel closes the dialog and leaves the form as it was.
     */
    private fun confirmUsernameChange() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.profile_username_edit_warning)
            .setPositiveButton(R.string.save, (DialogInterface.OnClickListener { dialog, which ->
                doSave()
            }))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Implemented by a host activity that wants to receive
     * interaction events from this fragment.
     */
    interface OnFragmentInteractionListener {
        /**
         * Receives the URI passed to onButtonPressed.
         */
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Uses requireActivity, so it must run while attached, as it does from onCreate.
     */
    private fun checkPermission() : Boolean {
        val permission = "android.permission.READ_EXTERNAL_STORAGE"
        val res = ContextCompat.checkSelfPermission(requireActivity(), permission)
        return (res == PackageManager.PERMISSION_GRANTED)
    }

    private fun requestPermission() {
        val permission = "android.permission.READ_EXTERNAL_STORAGE"
        // Matched by the check in onRequestPermissionsResult; this code is separate from the
        // image-pick codes handled by onActivityResult.
        val rc = 1
        // The rationale toast appears only when the system reports that the user refused before;
        // the request itself is made either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
            Toast.makeText(context, R.string.permission_prompt_read_external, Toast.LENGTH_LONG).show()
        }
        requestPermissions(arrayOf(permission), rc)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 1) {
            // An empty grantResults array counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("value", "Permission granted to read external storage")
            } else {
                Log.w("value", "Permission denied to read external storage")
            }
        }
    }

    companion object {
        /**
         * These request codes tell onActivityResult which image view and argument key a picked URI
         * belongs to.
         */
        const val PICK_PROFILE_IMAGE_REQUEST = 1
        const val PICK_BACKDROP_IMAGE_REQUEST = 2

        const val ARG_CREATE_NEW = "create_new"

        /**
         * These keys hold picked URIs written into the arguments at runtime, not values passed in
         * by newInstance.
         */
        const val ARG_PROFILE_IMAGE_URI = "profile_image_uri"
        const val ARG_BACKDROP_IMAGE_URI = "backdrop_image_uri"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment ProfileEditorFragment.
         */
        @JvmStatic
        fun newInstance(createNew: Boolean):
                ProfileEditorFragment {
            // Only the create flag is placed in the arguments; the image keys are added later by
            // onActivityResult.
            val fragment = ProfileEditorFragment()
            val args = Bundle()
            args.putBoolean(ARG_CREATE_NEW, createNew)
            fragment.arguments = args
            return fragment
        }
    }
}
