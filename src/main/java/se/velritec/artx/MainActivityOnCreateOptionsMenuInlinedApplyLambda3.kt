package se.velritec.artx

import android.content.Intent
import android.view.MenuItem

import se.velritec.artx.editor.GalleryActivity

internal class MainActivityOnCreateOptionsMenuInlinedApplyLambda3(
  private val activity: MainActivity
) : MenuItem.OnMenuItemClickListener {
  override fun onMenuItemClick(item: MenuItem?): Boolean {
    Intent(activity, GalleryActivity::class.java)
      .also(activity::startActivity)
    return true
  }
}
