package se.velritec.artx

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.velritec.artx.model.Community
import stubs.GoogleSignInStandIn

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val standIns = StandIns()

    private fun startScreen() = Robolectric.buildActivity(StartActivity::class.java).setup().get()

    private fun signIn(start: StartActivity, email: String): Intent {
        // The sign-in area only appears after the start check succeeds, so the tap waits for it.
        waitUntil { start.findViewById<View>(R.id.sign_in).visibility == View.VISIBLE }
        // Taps the first child of the sign-in button container, the view that starts the sign-in.
        start.findViewById<ViewGroup>(R.id.sign_in_button).getChildAt(0).performClick()
        GoogleSignInStandIn.signIn(start, email)
        return nextStarted(start)
    }

    @Test
    fun aNewAccountMakesItsProfileThenReachesTheMainScreen() {
        val intent = signIn(startScreen(), "new@example.com")
        assertEquals(ProfileCreationActivity::class.java.name, intent.component?.className)

        val creation = Robolectric.buildActivity(ProfileCreationActivity::class.java, intent).setup().get()
        creation.findViewById<EditText>(R.id.username).setText("newbie")
        creation.findViewById<EditText>(R.id.name).setText("New")
        creation.findViewById<View>(R.id.create_btn).performClick()
        val main = nextStarted(creation)
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals("newbie", Community.instance.me?.username)
        assertEquals(Community.instance.me?.id, App.myProfileId)
        // Builds the main screen from the intent to check that it starts up with the newly created
        // user.
        Robolectric.buildActivity(MainActivity::class.java, main).setup()
    }

    @Test
    fun aKnownAccountGoesStraightToTheMainScreen() {
        signUp("known")
        App.resetUser()

        val intent = signIn(startScreen(), "known@example.com")
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertEquals("known", Community.instance.me?.username)
        assertNotNull(App.token)
    }

    @Test
    fun aServiceInMaintenanceShowsItsMessageAndRetries() {
        // Set before the screen is built, so the start check already sees the server in
        // maintenance.
        standIns.stubs.community.maintenance = true
        val start = startScreen()
        val retry = start.findViewById<View>(R.id.retry_btn)
        waitUntil { retry.visibility == View.VISIBLE }
        assertEquals(start.getString(R.string.error_maintenance), start.findViewById<TextView>(R.id.service_message).text)

        standIns.stubs.community.maintenance = false
        // After maintenance is switched off, the retry runs the start check again, which now shows
        // the sign-in area.
        retry.performClick()
        waitUntil { start.findViewById<View>(R.id.sign_in).visibility == View.VISIBLE }
    }
}
