/*
 * Checks that the JSON readers turn server payloads into the model fields the screens use, under
 * Robolectric so that android.net.Uri works. One shared profile object is reused, nested as the
 * post's author and as the chat's creator, participant and message author, so it is read in every
 * context.
 */
package se.velritec.artx.model

import android.net.Uri
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonTest {
    /**
     * Raw string spliced into the later payloads with $profileJson; its admin_block ends_at and
     * socials are the only nested parts the profile test checks.
     */
    private val profileJson = """{"id": "12", "username": "ada", "name": "Ada", "profile_image_url": "https://h/a.png",
        "backdrop_image_url": "https://h/b.png", "followed": true, "follow_count": 3, "follower_count": 5,
        "blocked": false, "has_blocked_me": false, "show_online_status": true, "online": true,
        "admin_block": {"ends_at": 1700000000}, "socials": [{"id": "1", "name": "web", "link": "https://ada.example"}]}"""

    @Test
    fun profileReachesTheFieldsTheUiReads() {
        val p = readProfileJson(JSONObject(profileJson))
        assertEquals("12", p.id)
        assertEquals(Uri.parse("https://h/a.png"), p.profileImageUri)
        assertEquals(Uri.parse("https://h/b.png"), p.backdropImageUri)
        assertEquals(true, p.followed)
        assertEquals(5, p.followerCount)
        assertEquals(3, p.followCount)
        assertEquals(true, p.showOnlineStatus)
        assertEquals(true, p.isOnline)
        // ends_at is given in seconds (1700000000) and comes back as a Date of 1700000000000 ms,
        // so the reader multiplies by 1000.
        assertEquals(1700000000000L, p.adminBlock?.endsAt?.time)
        assertEquals("web", p.socialLinks!![0].name)
    }

    @Test
    fun postReachesTheFieldsTheUiReads() {
        val post = readPostJson(JSONObject("""{"id": "5", "title": "Sunset", "created_at": "2024-01-02 03:04:05",
            "type": "image", "sensitive": 1, "loved_by_me": 1, "reactions": 4, "comments": 2, "linkify": true,
            "collab_id": "9", "resource_url": "https://h/p.png", "resource_url_medium": "https://h/p-m.png",
            "image": {"width": 640, "height": 480, "size": 1000, "type": "gif", "allow_download": 1},
            "channel": {"id": "c1", "name": "Art", "description": "All art", "channel_image_url_medium": null},
            "poll": {"id": "p1", "question": "Which?", "choices": [{"title": "A", "vote_count": 1}], "my_vote": 1, "ends_at": null},
            "profile": $profileJson}"""))
        assertEquals("Sunset", post.title)
        // 1704164645 s is 2024-01-02 03:04:05 in UTC, so this holds only if created_at strings are
        // read as UTC.
        assertEquals(1704164645000L, post.time.time)
        // sensitive and loved_by_me arrive as the integer 1, so the reader has to accept 1 as
        // true, not only JSON booleans.
        assertTrue(post.sensitive)
        assertTrue(post.likedByMe)
        assertEquals(4, post.reactionCount)
        assertTrue(post.linkify)
        // The payload has no flag for this; allowCollaboration is true because collab_id "9" is
        // present.
        assertTrue(post.allowCollaboration)
        // isGif is taken from image.type "gif", and allowDownload from image.allow_download, not
        // from top-level keys.
        assertTrue(post.isGif)
        assertTrue(post.allowDownload)
        assertEquals(Uri.parse("https://h/p.png"), post.resource?.uri)
        assertEquals(Uri.parse("https://h/p-m.png"), post.resource?.mediumUri)
        assertEquals("Art", post.channel?.name)
        // The JSON my_vote is 1 but the model holds 0, so votes are one-based on the wire and
        // zero-based indexes in the model.
        assertEquals(0, post.poll?.myVote)
        // The poll object has no created_by, so its creator comes from the post's profile.
        assertEquals("ada", post.poll?.createdBy?.username)
    }

    @Test
    fun chatAndChatMessageReachTheFieldsTheUiReads() {
        val message = """{"id": "77", "type": "text", "text": "Hello", "created_at": 1700000000, "profile": $profileJson}"""
        val chat = readChatJson(JSONObject("""{"id": "3", "name": "Painters", "type": "group", "allow_images": true,
            "icon_url": "https://h/i.png", "icon_url_medium": "https://h/i-m.png", "muted_until": 1700000000,
            "latest": $message, "created_by": $profileJson, "participants": [$profileJson]}"""))
        assertEquals(Chat.Type.GROUP, chat.type)
        // thumbUri is read from icon_url_medium, not icon_url.
        assertEquals(Uri.parse("https://h/i-m.png"), chat.icon.thumbUri)
        assertEquals(1700000000000L, chat.mutedUntil?.time)
        assertEquals("ada", chat.createdBy?.username)
        assertEquals(1, chat.participants?.size)

        val m = chat.latest!!
        assertEquals("Hello", m.text)
        // The message id arrives as the string "77" and becomes the numeric localId 77.
        assertEquals(77L, m.localId)
        // A message read from the server is always PUBLISHED; PENDING is only used for messages
        // being sent.
        assertEquals(PublishState.PUBLISHED, m.state)
        // Without image fields in the payload, the message has no image.
        assertFalse(m.image != null)
    }
}
