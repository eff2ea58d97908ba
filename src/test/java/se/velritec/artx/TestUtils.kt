package se.velritec.artx

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import se.velritec.artx.model.ApiResponse
import se.velritec.artx.model.Community
import se.velritec.artx.model.Profile
import stubs.Stubs

/**
 * A marker other than null, so a callback that answers null (for example T = Profile?) still ends
 * the wait.
 */
private object Pending

/** Runs [call], then runs the main looper (where Fuel hands back its results) until the callback has answered. */
@Suppress("UNCHECKED_CAST")
fun <T> await(call: (callback: (T) -> Unit) -> Unit): T {
    var result: Any? = Pending
    call { result = it }
    waitUntil { result !== Pending }
    return result as T
}

/** Runs the main looper until [condition] holds, for at most ten seconds. */
fun waitUntil(condition: () -> Boolean) {
    // Fails the test rather than hanging when a result never arrives.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("Timed out")
        // the main looper's clock moves on as real time does, so delayed work runs too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // The real sleep gives Fuel's worker threads time before the looper is run again.
        Thread.sleep(10)
    }
}

/** The next activity that [activity] starts, once it has started one. */
fun nextStarted(activity: Activity): Intent {
    // Peeks first, because nextStartedActivity takes the intent off the queue.
    waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

/** Taps the item titled [title] in the options menu of [activity]. */
fun clickMenuItem(activity: Activity, title: Int) {
    shadowOf(Looper.getMainLooper()).idle() // a pending invalidateOptionsMenu
    val menu = shadowOf(activity).optionsMenu
    // Matches on the resolved string resource; first throws if no item has it.
    val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == activity.getString(title) }
    (item as androidx.appcompat.view.menu.MenuItemImpl).invoke()
}

/** Signs the account [username] in through Community as the start screen does (after the start check), makes its
 * profile if it has none, and makes it the app's user. */
fun signUp(username: String): Profile {
    val community = Community.instance
    await<ApiResponse> { cb -> community.startCheck { response, _ -> cb(response) } }
    // The email is built from the username, so signing in later as "<name>@example.com" reaches
    // the same account.
    App.token = await<String?> { community.tokenLogin("google-id-token:$username@example.com", it) }
    // The response is not checked, so signing up an existing name again just switches to it. "ada"
    // becomes "Ada".
    await<ApiResponse> { cb -> community.createProfile(username, username.replaceFirstChar { it.uppercase() }) { r, _ -> cb(r) } }
    val me = await<Profile?> { cb -> community.loadMyProfile { profile, _ -> cb(profile) } }!!
    community.me = me
    App.myProfileId = me.id
    return me
}

/** Posts as the app's user straight through the stand-in's HTTP API, as the site's web client does (a text post unless
 *  [image] is given; [fields] as the form's fields, polls too); returns the new post's id. */
fun post(vararg fields: Pair<String, Any?>, image: File? = null): String {
    val request = Fuel.upload("posts", parameters = listOf("type" to if (image != null) "image" else "text") + fields)
    // get() throws if the request failed, so a failed upload fails the test here.
    val body = (if (image != null) request.add(FileDataPart(image, "image")) else request).responseString().third.get()
    return JSONObject(body).getString("id")
}

/** A PNG file of [width] x [height] pixels in [color] (needs the native graphics mode). */
fun png(width: Int, height: Int, color: Int): File = File(App.ctx.cacheDir, "test-$color.png").apply {
    outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/** Runs the stand-ins for the community server and Pusher around each test. */
class StandIns : ExternalResource() {
    /**
     * Set in before(), so it can only be read while a test is running.
     */
    lateinit var stubs: Stubs

    override fun before() {
        stubs = Stubs.start()
    }

    override fun after() = stubs.close()
}
