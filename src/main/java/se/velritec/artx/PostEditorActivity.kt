/*
 * Opens the post editor in edit mode when a post id extra is present. Otherwise it opens in create
 * mode, optionally seeded with a shared image and with collab or parent ids. Signed-out users are
 * sent to StartActivity with this launch wrapped as a PendingIntent, so it can be replayed after
 * sign-in.
 */
package se.velritec.artx

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable

import se.velritec.artx.ui.post.PostEditorFragment

/**
 * An activity to create or edit post.
 */
class PostEditorActivity : ThemedActivity() {
  companion object {
    const val POST_ID_EXTRA = "post_id"
    const val COLLAB_ID_EXTRA = "collab_id"
    const val PARENT_ID_EXTRA = "parent_id"

    /**
     * Starts create mode only; null ids are stored as null extras, which getStringExtra later
     * reads back as null.
     */
    fun start(
      ctx: Context,
      collabId: String? = null,
      parentId: String? = null
    ) {
      Intent(ctx, PostEditorActivity::class.java)
        .putExtra(COLLAB_ID_EXTRA, collabId)
        .putExtra(PARENT_ID_EXTRA, parentId)
        .also(ctx::startActivity)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (!App.isSignedIn()) {
      val currentIntent = PendingIntent.getActivity(
        this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
      )
      Intent(this, StartActivity::class.java)
        .putExtra(NotificationLaunchActivity.TARGET_INTENT_EXTRA, currentIntent)
        .also(::startActivity)
      finish()
      return
    }
    setContentView(R.layout.post_activity)
    // On recreation the fragment manager restores the existing PostEditorFragment, so adding one
    // here would stack a second editor.
    if (savedInstanceState != null) {
      return
    }
    intent.getStringExtra(POST_ID_EXTRA)
      ?.let {
        setTitle(R.string.title_edit_post)
        createFragment(it)
      }
      ?: run {
        setTitle(R.string.title_new_post)
        // Any EXTRA_STREAM value that is not a Uri becomes null through the safe cast, so the
        // editor starts without an image.
        val imageUri =
          intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
        createFragment(imageUri)
      }
  }

  private fun createFragment(imageUri: Uri?) {
    val collabId = intent.getStringExtra(COLLAB_ID_EXTRA)
    val parentId = intent.getStringExtra(PARENT_ID_EXTRA)
    supportFragmentManager.beginTransaction()
      .replace(
        R.id.container,
        PostEditorFragment.newInstance(imageUri, collabId, parentId)
      )
      .commitAllowingStateLoss()
  }

  private fun createFragment(postId: String) {
    supportFragmentManager.beginTransaction()
      .replace(R.id.container, PostEditorFragment.newInstance(postId))
      .commitAllowingStateLoss()
  }
}
