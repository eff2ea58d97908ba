// The app's start on this machine: runs the real App and its launcher under Robolectric against the stand-ins in
// stubs/, signs in, creates the profile when asked, lands on the main screen, and saves a screenshot of each screen.
// Run it with the README's start command (it is not part of the test run).
package se.velritec.artx

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.GoogleSignInStandIn
import stubs.Stubs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    /**
     * Writes what the activity's window shows to target/screens/<name>.png under the working
     * directory, then prints the absolute path.
     */
    private fun screenshot(activity: Activity, name: String) {
        // Runs queued main-thread work first, so the picture includes layout and updates posted
        // before this call.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").absoluteFile
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of ${activity.javaClass.simpleName}: $file")
    }

    /**
     * Returns the next intent the activity started, waiting until one is queued because the start
     * may come later than the click. peek leaves it queued, while nextStartedActivity removes it,
     * so a later call sees the one after.
     */
    private fun next(activity: Activity): Intent {
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun start() {
        Stubs.start().use {
            val launcher = packageManagerLaunchIntent()
            val start = Robolectric.buildActivity(StartActivity::class.java, launcher).setup().get()
            waitUntil { start.findViewById<View>(R.id.sign_in).visibility == View.VISIBLE }
            screenshot(start, "1-start")

            (start.findViewById<ViewGroup>(R.id.sign_in_button).getChildAt(0)).performClick()
            // The account comes from the artx.account system property, or else from a fixed
            // example. This lets a run sign in as an existing or a new server account.
            GoogleSignInStandIn.signIn(start, System.getProperty("artx.account", "ada@example.com"))
            var intent = next(start)
            // Profile creation runs only when the app starts it. Otherwise the intent already
            // leads onward, and no 2-profile-creation screenshot is taken.
            if (intent.component?.className == ProfileCreationActivity::class.java.name) {
                val creation = Robolectric.buildActivity(ProfileCreationActivity::class.java, intent).setup().get()
                creation.findViewById<EditText>(R.id.username).setText("ada")
                creation.findViewById<EditText>(R.id.name).setText("Ada")
                screenshot(creation, "2-profile-creation")
                creation.findViewById<View>(R.id.create_btn).performClick()
                intent = next(creation)
            }
            val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            screenshot(main, "3-main")
        }
    }

    /**
     * Throws through !! if the package declares no launcher activity.
     */
    private fun packageManagerLaunchIntent(): Intent =
            App.ctx.packageManager.getLaunchIntentForPackage(App.ctx.packageName)!!
}
