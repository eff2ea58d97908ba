/*
 * Signs in through Community.instance, creates profiles and posts an image, turning each callback
 * result into a return value with await. StandIns is installed as a JUnit rule for each test.
 * signIn stores the returned token in App.token, and later calls depend on it.
 */
package se.velritec.artx.model

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.File
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import se.velritec.artx.App
import se.velritec.artx.StandIns
import se.velritec.artx.await

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommunityTest {
    @get:Rule
    val standIns = StandIns()

    private val community = Community.instance

    /**
     * The email is carried inside the token string passed to tokenLogin.
     */
    private fun signIn(email: String): String? = await<String?> { community.tokenLogin("google-id-token:$email", it) }.also { App.token = it }

    /**
     * Pairs the profile with the no-profile flag, so a signed-in user without a profile gives
     * (null, true).
     */
    private fun myProfile() = await<Pair<Profile?, Boolean>> { cb -> community.loadMyProfile { p, noProfile -> cb(p to noProfile) } }

    @Test
    fun signInMakeAProfileAndPostIntoTheFeed() {
        assertTrue(signIn("ada@example.com") != null)
        assertEquals(null to true, myProfile())

        assertTrue(await<ApiResponse> { cb -> community.createProfile("ada", "Ada") { r, _ -> cb(r) } }.isSuccess)
        val me = myProfile().first!!
        assertEquals("ada", me.username)

        val image = File(App.ctx.cacheDir, "shared-image-temp")
        image.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val post = Post(id = "", profile = me, time = Date(), type = "image", title = "Sunset #sky", sensitive = false,
                allowDownload = true, disableComments = false, allowCollaboration = false, resourceUrl = Uri.fromFile(image))
        assertTrue(await<ApiResponse> { community.addPost(post, it) }.isSuccess)

        // The first page of me/feed, with no cursor. A null next means this single page holds
        // every post.
        val feed = await<Feed?> { community.loadFeed("me/feed", null, it) }!!
        assertEquals(listOf("Sunset #sky"), feed.items.map { it.title })
        assertEquals(64, feed.items[0].resource?.width)
        assertEquals("ada", feed.items[0].profile.username)
        assertNull(feed.next)
    }

    @Test
    fun aTakenUsernameIsRefusedAndCallsWithoutATokenAreUnauthorized() {
        signIn("ada@example.com")
        await<ApiResponse> { cb -> community.createProfile("ada", null) { r, _ -> cb(r) } }
        signIn("bob@example.com")
        // ADA is refused after ada, so usernames clash regardless of case.
        val taken = await<ApiResponse> { cb -> community.createProfile("ADA", null) { r, _ -> cb(r) } }
        assertFalse(taken.isSuccess)
        assertEquals(App.ctx.getString(se.velritec.artx.R.string.error_profile_username_taken), taken.errorMessage)

        // With the token cleared, the same call must fail with status 401.
        App.token = null
        assertEquals(401, await<ApiResponse> { cb -> community.createProfile("bob", null) { r, _ -> cb(r) } }.response.statusCode)
    }
}
