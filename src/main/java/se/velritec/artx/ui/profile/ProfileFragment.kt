/*
 * Shows one user's profile screen. A header holds the images, name, block status and the follow
 * and chat buttons. A single placeholder below it holds either a posts feed or an about child
 * fragment, depending on the selected tab. A ProfileViewModel, built by a local factory from the
 * username argument, delivers the profile through LiveData. Each emission stores the profile,
 * hands it to the about fragment and calls update(), which redraws the header and invalidates the
 * options menu so its share, edit, block or unblock entries are rebuilt. The fragment also
 * observes Community and reloads when a ProfileUpdateEvent names the shown profile. The header's
 * vertical translation follows the child's scroll offset through the scrollListener callbacks set
 * in setupScrolling.
 */
package se.velritec.artx.ui.profile

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ShareCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout

import java.text.DateFormat
import java.util.Observable
import java.util.Observer

import se.velritec.artx.App
import se.velritec.artx.ChatActivity
import se.velritec.artx.ProfileAboutFragment
import se.velritec.artx.ProfileEditorActivity
import se.velritec.artx.R
import se.velritec.artx.UserListActivity
import se.velritec.artx.databinding.ProfileFragmentBinding
import se.velritec.artx.model.Community
import se.velritec.artx.model.Profile
import se.velritec.artx.model.ProfileUpdateEvent
import se.velritec.artx.ui.feed.FeedFragment

class ProfileFragment : Fragment() {

  /**
   * Assigned in onCreateView. Any read before that, such as from onSaveInstanceState, throws
   * because the property is lateinit.
   */
  internal lateinit var binding: ProfileFragmentBinding

  /**
   * Read from the arguments in onCreate. A null value selects the "me/posts" feed path in
   * showPosts, and the value is passed to the view model by the factory.
   */
  internal var username: String? = null

  internal lateinit var viewModel: ProfileViewModel

  /**
   * After showPosts or showAbout runs, at most one of aboutFragment and feedFragment is non-null.
   * Each of those methods clears the other reference.
   */
  internal var aboutFragment: ProfileAboutFragment? = null

  private var feedFragment: FeedFragment? = null

  /**
   * Reads username only when the provider actually creates a view model. That happens the first
   * time; later lookups return the existing instance, so onCreate must set username before the get
   * call.
   */
  private var factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      @Suppress("UNCHECKED_CAST")
      return ProfileViewModel(username) as T
    }
  }

  /**
   * Latest profile from the view model. It stays null until the first emission, and while it is
   * null, update, showAbout and the menu do nothing.
   */
  private var profile: Profile? = null

  /**
   * Events for other profiles, and all non-ProfileUpdateEvent notifications, are ignored. A match
   * reloads through the view model, and the result arrives via the LiveData observer.
   */
  private val eventObserver: Observer = object : Observer {
    override fun update(observable: Observable?, o: Any?) {
      if (o is ProfileUpdateEvent) {
        val profileId = o.profileId
        if (profileId == profile?.id) {
          viewModel.loadProfile()
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
    username = arguments?.getString(KEY_USERNAME)
    viewModel = ViewModelProvider(this, factory).get(ProfileViewModel::class.java)

    // Picks up whichever child was restored into the placeholder after recreation, so the casts
    // reattach the matching reference and leave the other null.
    val childFragment = childFragmentManager.findFragmentById(R.id.feed_placeholder)
    aboutFragment = childFragment as? ProfileAboutFragment
    feedFragment = childFragment as? FeedFragment

    // Paired with deleteObserver in onDestroy, so the shared Community instance does not keep
    // calling into a destroyed fragment.
    Community.instance.addObserver(eventObserver)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    // The key must match the one read back in onCreateView.
    outState.putInt("selected_tab", binding.tabs.selectedTabPosition)
  }

  override fun onDestroy() {
    super.onDestroy()
    Community.instance.deleteObserver(eventObserver)
  }

  override fun onStart() {
    super.onStart()
    setupScrolling()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = ProfileFragmentBinding.inflate(inflater, container, false)
    // Position 0 shows posts and position 1 shows about. Every selection swaps the child, rewires
    // scroll tracking for the new child and resets the header to unscrolled.
    binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab?) {
        when (tab?.position) {
          0 -> showPosts()
          1 -> showAbout()
        }
        setupScrolling()
        binding.header.translationY = 0f
      }

      override fun onTabUnselected(tab: TabLayout.Tab?) {
      }

      override fun onTabReselected(tab: TabLayout.Tab?) {
      }
    })
    if (savedInstanceState != null)
      // For the about tab, select() fires onTabSelected. showAbout only swaps the child when a
      // profile is already loaded. Restoring tab 0 fires no selection callback if it is already
      // selected.
      binding.tabs.getTabAt(savedInstanceState.getInt("selected_tab", 0))?.select()
    return binding.root
  }

  private fun getHeaderHeight(): Int {
    // Pixel height of the header. The feed's top padding and the swipe progress offset are both
    // derived from it.
    return resources.getDimensionPixelSize(R.dimen.profile_header_height)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // Hidden until update() decides whether the profile belongs to someone else.
    binding.followBtn.visibility = View.GONE
    // Bound to viewLifecycleOwner, so emissions stop reaching this observer once the view is
    // destroyed.
    viewModel.profile.observe(viewLifecycleOwner, object : androidx.lifecycle.Observer<Profile> {
      override fun onChanged(currentProfile: Profile?) {
        profile = currentProfile
        aboutFragment?.profile = currentProfile
        update()
      }
    })

    binding.followBtn.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        val currentProfile = profile
        if (currentProfile != null) {
          // An unknown follow state (null) ignores the tap. Followed asks for confirmation first,
          // while not followed follows at once.
          currentProfile.followed?.let {
            if (it) {
              confirmUnfollow()
            } else
              viewModel.follow(currentProfile.id)
          }
        }
      }
    })

    binding.chatBtn.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        val intent = Intent(activity, ChatActivity::class.java)
        // The chat id is the username prefixed with "@".
        intent.putExtra("chat_id", "@${profile?.username}")
        startActivity(intent)
      }

    })

    // Posts are shown only on first creation. After recreation, the restored child stays in place.
    when {
      savedInstanceState == null ->
        showPosts()
    }

    // Gives a restored about fragment the current profile, which may still be null here.
    aboutFragment?.profile = profile
  }

  private fun update() {
    // Returns early when there is no live activity, so no views are set and no Glide loads are
    // started for a screen that is going away.
    if (activity == null || activity?.isFinishing == true || activity?.isDestroyed == true)
      return
    val profile = this.profile

    if (profile != null) {
      // update views with profile data
      Glide.with(this).load(profile.profileImageUri).circleCrop().into(binding.profileImage)
      Glide.with(this).load(profile.backdropImageUri).into(binding.backdrop)
      binding.name.text = profile.name
      // For example, username "ana" with role "Curator" gives "@ana - Curator", and a null role
      // leaves "@ana".
      var subtitle = "@${profile.username}"
      profile.role?.let {
        subtitle = "$subtitle - $it"
      }
      binding.username.text = subtitle
      binding.online.visibility = if (profile.isOnline == true) View.VISIBLE else View.GONE

      // Block states are checked in priority order: an admin block, then a mutual block, then a
      // block by me, then a block by them, and otherwise the banner is hidden. With an end date,
      // formatSameDayTime shows only the time if the block ends today, and otherwise a medium
      // date.
      if (profile.adminBlock != null) {
        binding.blockInfo.visibility = View.VISIBLE
        val endDate = profile.adminBlock.endsAt
        if (endDate != null) {
          binding.blockInfo.text = getString(R.string.profile_blocked_until, DateUtils.formatSameDayTime(endDate.time, System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.SHORT))
        } else
          binding.blockInfo.text = getString(R.string.profile_account_suspended)
      } else
        if (profile.blocked == true && profile.hasBlockedMe == true) {
          binding.blockInfo.visibility = View.VISIBLE
          binding.blockInfo.text = getString(R.string.profile_mutual_block)
        } else if (profile.blocked == true) {
          binding.blockInfo.visibility = View.VISIBLE
          binding.blockInfo.text = getString(R.string.profile_blocked_by_me, profile.username)
        } else if (profile.hasBlockedMe == true) {
          binding.blockInfo.visibility = View.VISIBLE
          binding.blockInfo.text = getString(R.string.profile_has_blocked_me, profile.username)
        } else {
          binding.blockInfo.visibility = View.GONE
          binding.blockInfo.text = null
        }

      // Your own profile never shows a follow button. For others, a followed profile gets an
      // outlined button with white text, and any other profile gets a filled button with dark
      // text.
      if (profile.id != App.myProfileId) {
        if (profile.followed == true) {
          binding.followBtn.text = getString(R.string.unfollow)
          binding.followBtn.setBackgroundResource(R.drawable.rounded_btn_outline)
          binding.followBtn.setTextColor(Color.WHITE)
        } else {
          binding.followBtn.text = getString(R.string.follow)
          binding.followBtn.setBackgroundResource(R.drawable.rounded_btn_filled)
          binding.followBtn.setTextColor(0xFF333333.toInt())
        }
        binding.followBtn.visibility = View.VISIBLE
      } else
        binding.followBtn.visibility = View.GONE
      binding.chatBtn.visibility = if (profile.allowsMessages == true) View.VISIBLE else View.GONE

      if (profile.followCount != null) {
        binding.followCount.text = getString(R.string.profile_following_count, profile.followCount)
        // The listener captures this update's profile and is re-set on every update. When the
        // count is null, any earlier text and listener are left unchanged.
        binding.followCount.setOnClickListener(object : View.OnClickListener {
          override fun onClick(v: View?) {
            val intent = Intent(activity, UserListActivity::class.java)
            intent.putExtra("path", "/users/${profile.id}/follows")
            startActivity(intent)
          }
        })
      }
      if (profile.followerCount != null) {
        binding.followerCount.text = getString(R.string.profile_follower_count, profile.followerCount)
        binding.followerCount.setOnClickListener(object : View.OnClickListener {
          override fun onClick(v: View?) {
            val intent = Intent(activity, UserListActivity::class.java)
            intent.putExtra("path", "/users/${profile.id}/followers")
            startActivity(intent)
          }
        })
      }
      // Makes the framework call onCreateOptionsMenu again, so the menu reflects the new profile.
      activity?.invalidateOptionsMenu()
    }
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    val profile = this.profile
    if (profile != null) {
      // Share appears whenever a profile is loaded. It sends Community's link for the username as
      // plain text through a chooser.
      menu.add(R.string.share).apply {
        setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
          override fun onMenuItemClick(item: MenuItem?): Boolean {
            ShareCompat.IntentBuilder
                .from(requireActivity())
                .setType("text/plain")
                .setChooserTitle(getString(R.string.profile_share_title))
                .setText(Community.instance.profileLink(profile.username))
                .setSubject(getString(R.string.profile_link_title, profile.username))
                .startChooser()
            return true
          }

        })
      }

      val myProfile = Community.instance.me
      // Edit, block and unblock entries appear only once Community knows the current user. Which
      // one appears depends on whether the shown profile is that user and on its blocked flag.
      if (myProfile != null) {
        if (profile.id == myProfile.id) {
          menu.add("Edit profile").apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
              override fun onMenuItemClick(item: MenuItem?): Boolean {

                val intent = Intent(activity, ProfileEditorActivity::class.java)
                startActivityForResult(intent, EDIT_REQUEST)

                return true
              }
            })
          }
        } else {
          if (profile.blocked == true) {
            // The label uses the fragment's username argument, not profile.username.
            menu.add(getString(R.string.profile_unblock_user, username)).apply {
              setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
              setOnMenuItemClickListener(UnblockOnClick(this@ProfileFragment, profile))
            }
          } else
            menu.add(getString(R.string.profile_block_user, username)).apply {
              setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
              setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                  confirmBlock()
                  return true
                }
              })
            }
        }
      }
    }

    super.onCreateOptionsMenu(menu, inflater)
  }

  private fun showPosts() {
    // For example, "ana" gives "users/@ana/posts". commitNow adds the child synchronously, which
    // lets the setupScrolling call that follows a tab selection find it already added.
    val path = if (username != null) "users/@${username}/posts" else "me/posts"
    aboutFragment = null
    feedFragment = FeedFragment.newInstance(path, null, null, true)
    childFragmentManager.beginTransaction().replace(R.id.feed_placeholder, feedFragment!!).commitNow()
  }

  /**
   * Does nothing until a profile is loaded, so the about tab can be selected while the posts child
   * stays in place.
   */
  private fun showAbout() {
    val profile = profile
    if (profile != null) {
      feedFragment = null
      aboutFragment = ProfileAboutFragment.newInstance(profile)
      childFragmentManager.beginTransaction().replace(R.id.feed_placeholder, aboutFragment!!).commitNow()
    }
  }

  /**
   * Lays out the feed's gallery under the header. Its top padding is 8dp plus the header height;
   * at density 2 that is 16px plus the header height. With clipToPadding off, items scroll beneath
   * the header.
   */
  private fun setupScrolling() {
    feedFragment?.let {
      if (it.isAdded) {
        val galleryPadding = (8f * resources.displayMetrics.density).toInt()
        it.binding.gallery.setPaddingRelative(0, galleryPadding + getHeaderHeight(), 0, 0)
        it.binding.gallery.clipToPadding = false
        // Matches the header to the gallery's current scroll position, so reattaching the feed
        // mid-scroll does not leave the header out of sync.
        binding.header.translationY = -it.binding.gallery.computeVerticalScrollOffset().toFloat()
        // Keeps the original distance between the indicator's start and end while shifting both
        // below the header.
        val progressOffset = it.binding.swipe.progressViewEndOffset - it.binding.swipe.progressViewStartOffset
        it.binding.swipe.setProgressViewOffset(true, getHeaderHeight(), getHeaderHeight() + progressOffset)
      }
      // Set whether or not the feed is added yet. The check inside the lambda uses this fragment's
      // isAdded.
      it.scrollListener = { offset ->
        if (isAdded)
          binding.header.translationY = -offset.toFloat()
      }
    }
    aboutFragment?.scrollListener = { offset ->
      binding.header.translationY = -offset.toFloat()
    }
  }

  /**
   * The positive button hands the profile to BlockOnConfirm, and cancel just closes the dialog.
   */
  private fun confirmBlock() {
    profile?.let {
      AlertDialog.Builder(requireContext())
          .setMessage(getString(R.string.profile_confirm_block, it.username))
          .setPositiveButton(R.string.profile_block, BlockOnConfirm(it, this))
          .setNegativeButton(android.R.string.cancel, null)
          .setCancelable(true)
          .show()
    }
  }

  /**
   * Confirmation is only needed when unfollowing. Following happens directly from the button.
   */
  private fun confirmUnfollow() {
    profile?.let {
      AlertDialog.Builder(requireContext())
          .setMessage(getString(R.string.profile_confirm_unfollow, it.username))
          .setPositiveButton(R.string.unfollow, UnfollowOnConfirm(it, this))
          .setNegativeButton(android.R.string.cancel, null)
          .setCancelable(true)
          .show()
    }
  }

  companion object {
    private const val EDIT_REQUEST = 1
    private const val KEY_USERNAME = "username"

    /**
     * Stores the argument under the literal "username", which equals KEY_USERNAME read in
     * onCreate. Pass null to show the current user's own profile.
     */
    fun newInstance(username: String?): ProfileFragment {
      return ProfileFragment().apply {
        arguments = Bundle().apply {
          putString("username", username)
        }
      }
    }
  }

}

/**
 * Unblocks straight from the menu without confirmation. The completion callback reloads the
 * profile, which redraws the header and rebuilds the menu.
 */
private class UnblockOnClick(
  private val fragment: ProfileFragment,
  private val profile: Profile
) : MenuItem.OnMenuItemClickListener {

  override fun onMenuItemClick(item: MenuItem): Boolean {
    Community.instance.unblock(profile.id) { fragment.viewModel.loadProfile() }
    return true
  }
}

/**
 * Runs only when the block dialog is confirmed. The reload afterwards refreshes the block banner
 * and switches the menu entry to unblock.
 */
private class BlockOnConfirm(
  private val profile: Profile,
  private val fragment: ProfileFragment
) : DialogInterface.OnClickListener {

  override fun onClick(dialog: DialogInterface, which: Int) {
    Community.instance.block(profile.id) { fragment.viewModel.loadProfile() }
  }
}

/**
 * Leaves the unfollow to the view model. Unlike block and unblock, it requests no reload here.
 */
private class UnfollowOnConfirm(
  private val profile: Profile,
  private val fragment: ProfileFragment
) : DialogInterface.OnClickListener {

  override fun onClick(dialog: DialogInterface, which: Int) {
    this.fragment.viewModel.unfollow(this.profile.id)
  }
}
