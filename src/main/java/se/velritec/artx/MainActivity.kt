/*
 * Hosts the bottom-navigation screen, where one nav controller drives both the action bar and the
 * BottomNavigationView. The five tab destinations are treated as top level, so none of them shows
 * an Up arrow. An optional int extra picks the starting tab. The options menu is built from the
 * current state: the selected tab and the early-access preference decide which items appear. A
 * preference listener, registered in onCreate and removed in onDestroy, triggers the rebuild when
 * that preference changes.
 */
package se.velritec.artx

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import androidx.preference.PreferenceManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import se.velritec.artx.editor.BrushListActivity
import se.velritec.artx.editor.GalleryActivity

class MainActivity : ThemedActivity() {
  companion object {
    /**
     * Callers put a bottom-navigation item id under this key; 0 means no preselection, because the
     * takeIf below discards it.
     */
    const val SELECTED_ID_EXTRA = "selected_id"
  }

  private lateinit var navView: BottomNavigationView
  /**
   * Held in a field so the same listener instance can be passed to unregister in onDestroy.
   */
  private val preferenceListener =
    SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
      if (key == getString(R.string.key_early_access)) {
        // Makes onCreateOptionsMenu run again, so the gallery and brush items appear or disappear
        // as early access is toggled.
        invalidateOptionsMenu()
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    navView = findViewById(R.id.nav_view)

    val navController = findNavController(R.id.nav_host_fragment)
    // Passing each menu ID as a set of Ids because each
    // menu should be considered as top level destinations.
    val appBarConfiguration = AppBarConfiguration.Builder(
      setOf(
        R.id.navigation_home, R.id.navigation_explore,
        R.id.navigation_notifications, R.id.navigation_chat,
        R.id.navigation_profile
      )
    ).setOpenableLayout(null)
      .setFallbackOnNavigateUpListener { false }
      .build()
    setupActionBarWithNavController(navController, appBarConfiguration)
    navView.setupWithNavController(navController)

    // Applied after setupWithNavController, so that selecting the item also navigates to its
    // destination. For example, an extra of R.id.navigation_chat opens the chat tab, while a
    // missing extra reads as 0 and keeps the default tab.
    intent.getIntExtra(SELECTED_ID_EXTRA, 0)
      .takeIf { it != 0 }
      ?.also { navView.selectedItemId = it }

    PreferenceManager.getDefaultSharedPreferences(this)
      .registerOnSharedPreferenceChangeListener(preferenceListener)
  }

  override fun onDestroy() {
    super.onDestroy()
    PreferenceManager.getDefaultSharedPreferences(this)
      .unregisterOnSharedPreferenceChangeListener(preferenceListener)
  }

  /**
   * Items are added without ids; each click listener starts its target activity and returns true
   * to mark the click as consumed.
   */
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menu.add(R.string.search).also { item ->
      item.setIcon(R.drawable.ic_search_24dp)
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
      item.setOnMenuItemClickListener {
        Intent(this, SearchActivity::class.java)
          .also(::startActivity)
        true
      }
    }

    // We do not allow creating posts in chat room.
    if (navView.selectedItemId != R.id.navigation_chat) {
      menu.add(R.string.title_new_post).also { item ->
        item.setIcon(R.drawable.ic_post_add)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        item.setOnMenuItemClickListener {
          Intent(this, PostEditorActivity::class.java)
            .also(::startActivity)
          true
        }
      }
    }

    // Defaults to false, so the gallery and brush entries show only once early access is switched
    // on.
    if (PreferenceManager.getDefaultSharedPreferences(this)
      .getBoolean(getString(R.string.key_early_access), false)) {
      menu.add(R.string.title_gallery).setOnMenuItemClickListener(OpenGallery(this))
      menu.add(R.string.brushes_title).setOnMenuItemClickListener(OpenBrushList(this))
    }

    menu.add(R.string.title_settings).also { item ->
      item.setIcon(R.drawable.ic_search_24dp)
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
      item.setOnMenuItemClickListener {
        Intent(this, SettingsActivity::class.java)
          .also(::startActivity)
        true
      }
    }

    return super.onCreateOptionsMenu(menu)
  }
}

/**
 * Keeps the activity only to start GalleryActivity from it; returning true consumes the click.
 */
private class OpenGallery(
  private val activity: MainActivity
) : MenuItem.OnMenuItemClickListener {
  override fun onMenuItemClick(item: MenuItem?): Boolean {
    Intent(activity, GalleryActivity::class.java)
      .also(activity::startActivity)
    return true
  }
}

/**
 * Same pattern as OpenGallery, but it starts BrushListActivity.
 */
private class OpenBrushList(
  private val activity: MainActivity
) : MenuItem.OnMenuItemClickListener {
  override fun onMenuItemClick(item: MenuItem?): Boolean {
    Intent(activity, BrushListActivity::class.java)
      .also { intent -> activity.startActivity(intent) }
    return true
  }
}
