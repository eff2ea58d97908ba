package se.velritec.artx

import android.content.Intent
import android.view.MenuItem

import se.velritec.artx.editor.BrushListActivity

internal class MainActivityOnCreateOptionsMenuInlinedApplyLambda4(
  private val activity: MainActivity
) : MenuItem.OnMenuItemClickListener {
  override fun onMenuItemClick(item: MenuItem?): Boolean {
    Intent(activity, BrushListActivity::class.java)
      .also { intent -> activity.startActivity(intent) }
    return true
  }
}
