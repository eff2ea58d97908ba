/*
 * Smoke-tests the main screens under Robolectric: bottom navigation, user and tag search, the
 * messaging setting, signing out, and a notification tap with nobody signed in. Each test signs up
 * through helpers, then checks either visible state or the next started intent. idle runs queued
 * main-looper work, so views bound after async callbacks can be read.
 */
package se.velritec.artx

import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import se.velritec.artx.model.Community
import se.velritec.artx.model.Profile
import se.velritec.artx.ui.search.SearchFragment

@RunWith(RobolectricTestRunner::class)
class MainScreensTest {
    @get:Rule
    val standIns = StandIns()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun eachOfTheFiveTabsOpens() {
        signUp("ada")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        // the icons are blank, so every tab shows its label
        assertEquals(BottomNavigationView.LABEL_VISIBILITY_LABELED, nav.labelVisibilityMode)
        // Home comes last because the screen starts on it, so selecting it first would not change
        // the destination.
        for (id in listOf(R.id.navigation_explore, R.id.navigation_notifications, R.id.navigation_chat, R.id.navigation_profile, R.id.navigation_home)) {
            nav.selectedItemId = id
            idle()
            assertEquals(id, main.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        }
    }

    @Test
    fun searchFindsAUserTheServerHolds() {
        signUp("bob")
        signUp("ada")
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // ada is signed in, so "bo" matches bob alone.
        search.findViewById<EditText>(R.id.search_input).setText("bo")
        val users = search.findViewById<RecyclerView>(R.id.users)
        waitUntil { users.adapter?.itemCount == 1 }
        // Idle after the count changes, so the row's views are bound before they are read.
        idle()
        assertEquals("bob", users.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.username).text.toString())
        val tabs = search.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs)
        assertEquals(listOf(search.getString(R.string.users), search.getString(R.string.hashtags)), (0..1).map { tabs.getTabAt(it)!!.text.toString() })

        // a search for tags alone lists tags for a bare word
        post("title" to "Sky #sky")
        // SCOPE_HASHTAGS opens the search on tags only, so "sk" finds the sky tag and no users.
        val tags = Robolectric.buildActivity(SearchActivity::class.java, Intent().putExtra("scope", SearchFragment.SCOPE_HASHTAGS)).setup().get()
        tags.findViewById<EditText>(R.id.search_input).setText("sk")
        val list = tags.findViewById<RecyclerView>(R.id.users)
        waitUntil { list.adapter?.itemCount == 1 }
        idle()
        assertEquals("#sky", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.name).text.toString())
    }

    @Test
    fun theMessagingSwitchLoadsFromTheProfileAndSavesToTheServer() {
        signUp("ada")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        val accept = fragment.findPreference<SwitchPreferenceCompat>(settings.getString(R.string.key_accept_all_messages))!!
        // The switch becomes enabled once the profile has loaded; a new profile starts with all
        // messages accepted.
        waitUntil { accept.isEnabled }
        assertEquals(true, accept.isChecked)

        accept.isChecked = false
        // Each pass of the wait reloads the profile from the server, so it proves the change was
        // saved and not only shown.
        waitUntil { await<Profile?> { cb -> Community.instance.loadMyProfile { p, _ -> cb(p) } }?.acceptAllMessages == false }
    }

    @Test
    fun signingOutClearsTheTokenAndReturnsToTheStart() {
        signUp("ada")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        // The click is sent straight to the fragment for the sign-out preference, then confirmed
        // in the dialog.
        fragment.onPreferenceTreeClick(fragment.findPreference(settings.getString(R.string.key_sign_out))!!)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Idle so the sign-out finishes and the next activity is started before the checks.
        idle()

        assertNull(App.token)
        assertEquals(StartActivity::class.java.name, nextStarted(settings).component?.className)
    }

    @Test
    fun aNotificationTapGoesThroughTheStartScreenWhenSignedOut() {
        // Newer Android versions require a mutability flag on PendingIntent, so FLAG_IMMUTABLE is
        // given.
        val target = PendingIntent.getActivity(App.ctx, 0, Intent(App.ctx, PostViewActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        val launch = Robolectric.buildActivity(NotificationLaunchActivity::class.java,
                Intent().putExtra(NotificationLaunchActivity.TARGET_INTENT_EXTRA, target)).setup().get()
        val start = nextStarted(launch)
        assertEquals(StartActivity::class.java.name, start.component?.className)
        // The same PendingIntent is passed on unchanged, and the launch screen finishes itself.
        assertEquals(target, start.getParcelableExtra<PendingIntent>(NotificationLaunchActivity.TARGET_INTENT_EXTRA))
        assertTrue(launch.isFinishing)
    }
}
