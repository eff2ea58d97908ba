package se.velritec.artx

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import se.velritec.artx.model.ApiResponse
import se.velritec.artx.model.Community
import se.velritec.artx.model.Profile
import stubs.Stubs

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
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("Timed out")
        // the main looper's clock moves on as real time does, so delayed work runs too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** The next activity that [activity] starts, once it has started one. */
fun nextStarted(activity: Activity): Intent {
    waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

/** Signs the account [username] in through Community as the start screen does (after the start check), makes its
 * profile if it has none, and makes it the app's user. */
fun signUp(username: String): Profile {
    val community = Community.instance
    await<ApiResponse> { cb -> community.startCheck { response, _ -> cb(response) } }
    App.token = await<String?> { community.tokenLogin("google-id-token:$username@example.com", it) }
    await<ApiResponse> { cb -> community.createProfile(username, username.replaceFirstChar { it.uppercase() }) { r, _ -> cb(r) } }
    val me = await<Profile?> { cb -> community.loadMyProfile { profile, _ -> cb(profile) } }!!
    community.me = me
    App.myProfileId = me.id
    return me
}

/** Runs the stand-ins for the community server and Pusher around each test. */
class StandIns : ExternalResource() {
    lateinit var stubs: Stubs

    override fun before() {
        stubs = Stubs.start()
    }

    override fun after() = stubs.close()
}
