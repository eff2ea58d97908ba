/*
 * Provides a form for creating or editing a group chat: name, description, whether images are
 * allowed, and an icon picked from the device. The optional chat id from the arguments is handed
 * to an activity-scoped ChatViewModel, whose chat fills the form when editing. The done menu item
 * stays disabled until the form is ready. Saving builds a Chat, locks the inputs and waits for the
 * view model's callback, which either reports to the host activity or unlocks the form. Image
 * picks come back through onActivityResult and are kept for the next save.
 */
package se.velritec.artx.ui.chat

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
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
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import se.velritec.artx.App
import se.velritec.artx.R
import se.velritec.artx.databinding.FragmentChatEditorBinding
import se.velritec.artx.model.Chat
import se.velritec.artx.model.Icon

private const val ARG_CHAT_ID = "chat_id"

class ChatEditorFragment : Fragment() {
  companion object {
    /**
     * The two codes share the value 1 but arrive through separate callbacks, onActivityResult and
     * onRequestPermissionsResult.
     */
    const val PICK_IMAGE_REQUEST = 1
    const val PERMISSION_REQUEST_CODE = 1

    @JvmStatic
    fun newInstance(chatId: String?) =
      ChatEditorFragment().apply { arguments = Bundle().apply { putString(ARG_CHAT_ID, chatId) } }
  }

  interface ChatEditorFragmentListener {
    fun onChatSaved(chat: Chat)
  }

  private var isLoaded = false
  private lateinit var binding: FragmentChatEditorBinding
  private var chatId: String? = null
  private var chatImageUri: Uri? = null
  /**
   * The delegate is lazy and the factory runs only if the activity holds no ChatViewModel yet, so
   * chatId must be set in onCreate before viewModel is first read.
   */
  private val viewModel: ChatViewModel by activityViewModels { factory }

  private var factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      @Suppress("UNCHECKED_CAST")
      return ChatViewModel(chatId) as T
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A null id means a new chat, which skips loading in onActivityCreated.
    chatId = arguments?.getString(ARG_CHAT_ID)
    setHasOptionsMenu(true)

    if (!checkPermission()) {
      requestPermission()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    binding = FragmentChatEditorBinding.inflate(inflater, container, false)

    return binding.root
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // Every emission rewrites the fields with the stored values, so a later update replaces
    // anything typed in the meantime.
    if (chatId != null) {
      viewModel.chat.observe(viewLifecycleOwner, Observer { chat ->
        if (chat != null) {
          // Without a thumbnail the layout's default image stays.
          if (chat.icon.thumbUri != null) {
            Glide.with(this).load(chat.icon.thumbUri).circleCrop().into(binding.image)
          }

          binding.image.setOnClickListener {
            pickImage()
          }

          binding.name.setText(chat.name)
          binding.description.setText(chat.description)
          binding.allowImages.isChecked = chat.allowImages

          // Calling invalidateOptionsMenu makes onCreateOptionsMenu run again so the done item
          // sees the new isLoaded value.
          isLoaded = true
          this.activity?.invalidateOptionsMenu()
        }
      })
    } else {
      binding.image.setOnClickListener {
        pickImage()
      }

      isLoaded = true
      this.activity?.invalidateOptionsMenu()
    }
  }

  override fun onStop() {
    super.onStop()

    // Hides the soft keyboard when the screen is left.
    hideKeyboard()
  }

  private fun hideKeyboard() {
    val view = this.activity?.currentFocus
    // With no focused view there is no window token to pass, so nothing is hidden.
    if (view != null) {

      val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

      inputManager?.hideSoftInputFromWindow(
        view.windowToken,
        InputMethodManager.RESULT_UNCHANGED_SHOWN
      )
    }
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    val item = menu.add(R.string.done)
    // Disabled until the form is filled; see onActivityCreated.
    item?.isEnabled = isLoaded
    item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    item?.setIcon(R.drawable.ic_done_24dp)

    item?.setOnMenuItemClickListener {
      save()
      true
    }
  }

  private fun save() {
    hideKeyboard()
    // The name is trimmed and a missing description stays null; the type is always GROUP, and the
    // icon comes only from chatImageUri, which only onActivityResult sets.
    val chat = Chat(
      chatId,
      binding.name.text.trim().toString(),
      binding.description.text?.trim()?.toString(),
      Chat.Type.GROUP,
      Icon(chatImageUri),
      allowImages = binding.allowImages.isChecked,
      mutedUntil = null
    )

    binding.progress.visibility = View.VISIBLE
    // The inputs stay locked until the callback reports the outcome.
    binding.image.isEnabled = false
    binding.name.isEnabled = false
    binding.description.isEnabled = false
    binding.allowImages.isEnabled = false

    viewModel.saveChat(chat) { successful ->
      binding.progress.visibility = View.INVISIBLE

      if (successful) {
        (activity as? ChatEditorFragmentListener)?.onChatSaved(chat) ?: this.activity?.onBackPressed()
      } else {
        Toast.makeText(App.ctx, R.string.error_chat_save_failed, Toast.LENGTH_LONG).show()

        // On failure the inputs unlock so the user can retry.
        binding.image.isEnabled = true
        binding.name.isEnabled = true
        binding.description.isEnabled = true
        binding.allowImages.isEnabled = true
      }
    }
  }

  fun pickImage() {
    val intent = Intent()
    intent.type = "image/*"
    intent.action = Intent.ACTION_GET_CONTENT

    startActivityForResult(
      Intent.createChooser(
        intent,
        getString(R.string.select_image)
      ),
      PICK_IMAGE_REQUEST
    )
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // A cancelled pick usually returns no data and keeps the previous image.
    if (requestCode == ChatEditorFragment.PICK_IMAGE_REQUEST && data != null && data.data != null) {
      chatImageUri = data.data
      Glide.with(this).load(chatImageUri).circleCrop().into(binding.image)
    }
  }

  private fun checkPermission(): Boolean {
    return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
      PackageManager.PERMISSION_GRANTED
  }

  private fun requestPermission() {
    // The explanation toast appears only when the system says to show a rationale, but the request
    // is made either way.
    if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
      // With this permission it's possible to read external storage to get images from..
      Toast.makeText(
        context,
        R.string.permission_prompt_read_external,
        Toast.LENGTH_LONG
      ).show()
    }
    requestPermissions(
      arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
      PERMISSION_REQUEST_CODE
    )
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    // The outcome is only logged; image picking is offered whether or not access was granted.
    if (requestCode == PERMISSION_REQUEST_CODE) {
      if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Log.i("value", "Permission granted to read external storage")
      } else {
        Log.w("value", "Permission denied to read external storage")
      }
    }
  }
}
