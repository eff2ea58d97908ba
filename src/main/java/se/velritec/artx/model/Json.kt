/*
 * Turns server JSON objects into the app's model objects, one top-level reader per model type.
 * Readers nest: a post reads its profile, image, channel and poll, and a chat reads its
 * participants and latest message. Required fields go through `getX` or `!!` and throw when
 * absent. Optional ones go through the null-aware helpers and yield null. All timestamps pass
 * through `readDate`, which accepts epoch seconds or a UTC date-time string.
 */
package se.velritec.artx.model

import android.net.Uri
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

/**
 * Each of the three sizes is read independently, so any subset may be null.
 */
fun readProfileImageJson(json: JSONObject): ProfileImage {
    return ProfileImage(
            imageUri = optJsonUri(json, "profile_image_url"),
            smallUri = optJsonUri(json, "profile_image_url_small"),
            thumbUri = optJsonUri(json, "profile_image_url_thumb")
    )
}

/**
 * Throws if `id` or `name` is missing, and throws NullPointerException through `!!` when
 * `badge_url` is absent or JSON null.
 */
fun readAchievementJson(json: JSONObject): Achievement {
    return Achievement(
            id = json.getString("id"),
            name = json.getString("name"),
            badgeUri = optJsonUri(json, "badge_url")!!,
            description = optJsonString(json, "description"))
}

fun readSocialJson(json: JSONObject): SocialLink {
    return SocialLink(
            id = json.getString("id"),
            name = json.getString("name"),
            link = optJsonUri(json, "link")!!)
}

/**
 * Returns null when the profile has no `admin_block` object, so callers can tell "not blocked"
 * apart from a block without an end time.
 */
fun readAdminBlock(json: JSONObject?): AdminBlock? {
    if (json == null) return null
    return AdminBlock(
            endsAt = readDate(json, "ends_at"))
}

fun readProfileJson(json: JSONObject): Profile {
    // The id may be sent either as an int or as a string
    val idInt = json.optInt("id")
    // `optInt` yields 0 for a missing or non-numeric id, so only positive numbers take the int
    // path. For example, `"id": 42` gives "42", while `"id": "abc"` falls through to `getString`
    // and gives "abc"; a missing id throws there.
    val idString = if (idInt > 0) idInt.toString() else json.getString("id")

    // The username may be null
    val username = optJsonString(json, "username") ?: ""

    // For `profileImageUri`, the first non-null of three keys wins, while `profileImage` keeps all
    // sizes separately. Counts default to 0 when absent, because `optInt` is used.
    return Profile(
            id = idString,
            username = username,
            usernameUnlockedAt = optJsonDate(json, "username_unlocked_at"),
            name = optJsonString(json, "name"),
            description = optJsonString(json, "description"),
            createdAt = optJsonDate(json, "created_at"),
            profileImageUri = optJsonUri(json, "profile_image_url") ?: optJsonUri(json, "profile_image_thumb_url") ?: optJsonUri(json, "profile_image_url_thumb"),
            profileImage = readProfileImageJson(json),
            backdropImageUri = optJsonUri(json, "backdrop_image_url"),
            followed = optJsonBoolean(json, "followed"),
            followerCount = json.optInt("follower_count"),
            followCount = json.optInt("follow_count"),
            postCount = json.optInt("post_count"),
            blocked = optJsonBoolean(json, "blocked"),
            hasBlockedMe = optJsonBoolean(json, "has_blocked_me"),
            adminBlock = readAdminBlock(json.optJSONObject("admin_block")),
            role = optJsonString(json, "role"),
            acceptAllMessages = optJsonBoolean(json, "accept_all_messages"),
            allowsMessages = optJsonBoolean(json, "allows_messages"),
            achievements = if (json.optJSONArray("achievements") != null) json.optJSONArray("achievements").run {
                // Elements are parsed in array order; a non-object element makes `getJSONObject`
                // throw and aborts the whole profile.
                ArrayList<Achievement>().apply {
                    for (index in 0 until this@run.length()) {
                        val achievement = getJSONObject(index)
                        add(readAchievementJson(achievement))
                    }
                }
            } else {
                // Null, not an empty list, marks a profile that carried no achievements array.
                null
            },
            socialLinks = if (json.optJSONArray("socials") != null) json.optJSONArray("socials").run {
                ArrayList<SocialLink>().apply {
                    for (index in 0 until this@run.length()) {
                        val social = getJSONObject(index)
                        add(readSocialJson(social))
                    }
                }
            } else {
                // As with achievements, an absent `socials` array gives null rather than an empty
                // list.
                null
            },
            showOnlineStatus = optJsonBoolean(json, "show_online_status"),
            isOnline = optJsonBoolean(json, "online"),
            email = optJsonString(json, "email"),
            signInMethod = optJsonString(json, "sign_in_method")
    )
}

/**
 * Throws if `id`, `name` or `description` is missing; only `about`, the medium image and
 * `permission_mode` are optional.
 */
fun readChannelJson(json: JSONObject): Channel {
    return Channel(
            id = json.getString("id"),
            name = json.getString("name"),
            description = json.getString("description"),
            about = optJsonString(json, "about"),
            channelImageUri = optJsonUri(json, "channel_image_url_medium"),
            permissionMode = optJsonString(json, "permission_mode")
    )
}

/**
 * Size and type come from the nested `image` object, but every URL except the original comes from
 * the outer post object. A post without `image` yields null, even if it has `resource_url`.
 */
fun readPostImageJson(json: JSONObject): Image? {
    val image = json.optJSONObject("image")
    if (image != null) {
        // `allow_download` counts as true only when it equals 1; a missing value defaults to 0.
        return Image(
                width = image.getInt("width"),
                height = image.getInt("height"),
                size = image.getInt("size"),
                mimeType = image.getString("type"),
                uri = optJsonUri(json, "resource_url")!!,
                originalUri = optJsonUri(image, "resource_url_original"),
                largeUri = optJsonUri(json, "resource_url_large"),
                mediumUri = optJsonUri(json, "resource_url_medium"),
                smallUri = optJsonUri(json, "resource_url_small"),
                tinyUri = optJsonUri(json, "resource_url_thumb"),
                allowDownload = image.optInt("allow_download", 0) == 1)
    } else {
        return null
    }
}

fun readPollChoice(json: JSONObject): PollChoice {
    return PollChoice(
            title = json.getString("title"),
            voteCount = optJsonInt(json, "vote_count")
    )
}

/**
 * `defaultProfile` stands in when the poll carries no `created_by` object. `readPostJson` passes
 * the post's author here.
 */
fun readPollJson(json: JSONObject, defaultProfile: Profile): Poll {
    return Poll(
            id = json.getString("id"),
            createdBy = json.optJSONObject("created_by")?.let { readProfileJson(it) }
                      ?: defaultProfile,
            closedAt = readDate(json, "ends_at"),
            question = optJsonString(json, "question")!!,
            choices = json.getJSONArray("choices").run {
                ArrayList<PollChoice>().apply {
                    for (index in 0 until this@run.length()) {
                        val textJson = getJSONObject(index)
                        add(readPollChoice(textJson))
                    }
                }
            },
            myVote = optJsonInt(json, "my_vote")?.minus(1)
    )
}

/**
 * The profile is parsed before the `Post` is built so the same instance can also serve as the
 * poll's fallback creator.
 */
fun readPostJson(json: JSONObject): Post {
    val image = readPostImageJson(json)
    // `loved_by_me` is read as a number; only the value 1 produces the single "love" entry in
    // `myReactions`.
    val loveCount = json.optInt("loved_by_me", 0)
    val collabId = optJsonString(json, "collab_id")
    val profile = readProfileJson(json.getJSONObject("profile"))
    // `created_at` must be present and of a supported type, or `readDate` throws or returns null
    // and `!!` throws. `type` falls back to "image", and `allowCollaboration` is true whenever any
    // `collab_id` is present.
    return Post(
            id = json.getString("id"),
            profile = profile,
            time = readDate(json, "created_at")!!,
            type = optJsonString(json, "type") ?: "image",
            title = json.getString("title"),
            description = optJsonString(json, "description"),
            resource = image,
            resourceUrl = optJsonUri(json, "resource_url"),
            channelId = json.optString("channel_id"),
            channel = json.optJSONObject("channel")?.let { readChannelJson(it) },
            sensitive = json.getInt("sensitive") == 1,
            allowDownload = image?.allowDownload ?: false,
            disableComments = json.optInt("disable_comments") == 1,
            allowCollaboration = collabId != null,
            collabId = collabId,
            parentId = optJsonString(json, "parent_id"),
            poll = json.optJSONObject("poll")?.let { readPollJson(it, profile) },
            linkify = json.optBoolean("linkify"),
            reactionCount = json.optInt("reactions"),
            commentCount = json.optInt("comments"),
            myReactions = if (loveCount == 1) listOf("love") else emptyList()
    )
}

/**
 * `get` throws JSONException when the key is missing. Callers that allow absence go through
 * `optJsonDate`, which checks `isNull` first.
 */
fun readDate(json: JSONObject, name: String): Date? {
    // `Int` and `Long` values are epoch seconds: 1700 gives Date(1_700_000 ms). The `1000L`
    // literal widens the Int multiply to Long. Strings must match the pattern exactly, or `parse`
    // throws ParseException. Doubles, JSON null and other types fall to null.
    val date: Date? = when (val created_at = json.get(name)) {
        is Int -> // seconds to ms
            Date(created_at * 1000L)
        is Long -> // seconds to ms
            Date(created_at * 1000L)
        is String -> // UTC date-time string
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
                // The pattern has no zone, so pinning UTC keeps the parsed instant the same
                // whatever the device's time zone.
                timeZone = TimeZone.getTimeZone("UTC")
            }.parse(created_at)
        else -> null
    }
    return date
}

/**
 * A missing or unreadable time falls back to the current moment instead of failing the whole
 * notification.
 */
fun readNotificationJson(json: JSONObject): Notification = Notification(
        subjectId = json.getString("subject_id"),
        type = json.getString("type"),
        subtype = optJsonString(json, "subtype"),
        time = readDate(json, "created_at") ?: Date(),
        username = json.getString("username"),
        profileImageUri = Uri.parse(json.getString("profile_image_url")),
        postId = optJsonString(json, "post_id"),
        resourceUri = optJsonUri(json, "resource_url"),
        chatId = optJsonString(json, "chat_id"),
        message = optJsonString(json, "message"))

fun readHashtagJson(json: JSONObject): Hashtag {
    return Hashtag(
            name = json.getString("name"),
            count = json.getInt("count")
    )
}

fun readChatJson(json: JSONObject): Chat {
    // Only the three listed strings are accepted; anything else throws, so a new server-side type
    // fails the whole chat.
    val type = json.getString("type").let {
        when (it) {
            "public" -> Chat.Type.PUBLIC
            "private" -> Chat.Type.PRIVATE
            "group" -> Chat.Type.GROUP
            else -> throw IllegalArgumentException("Unknown chat type")
        }
    }
    // `allow_images` is required. `muted_until` is taken as epoch seconds and multiplied by 1000,
    // so 60 becomes Date(60_000 ms).
    return Chat(
            id = json.getString("id"),
            name = json.getString("name"),
            description = optJsonString(json, "description"),
            type = type,
            icon = Icon(
                    resourceUri = optJsonUri(json, "icon_url"),
                    mediumUri = optJsonUri(json, "icon_url_medium")),
            canAddMembers = json.optBoolean("can_add_members", false),
            participants = json.optJSONArray("participants")?.run {
                ArrayList<Profile>().apply {
                    for (index in 0 until this@run.length()) {
                        val participant = getJSONObject(index)
                        add(readProfileJson(participant))
                    }
                }
            },
            latest = json.optJSONObject("latest")?.let { readChatMessageJson(it) },
            allowImages = json.getBoolean("allow_images"),
            mutedUntil = optJsonLong(json, "muted_until")?.let { Date(it * 1000) },
            createdBy = json.optJSONObject("created_by")?.let { readProfileJson(it) })
}

/**
 * Only one URL is set, taken from the outer message's `image_preview_url`; the other sizes stay
 * null and downloading is always allowed.
 */
fun readChatMessageImageJson(json: JSONObject): Image? {
    val image = json.optJSONObject("image")
    if (image != null) {
        return Image(
                width = image.getInt("width"),
                height = image.getInt("height"),
                size = image.getInt("size"),
                mimeType = image.getString("type"),
                uri = optJsonUri(json, "image_preview_url")!!,
                originalUri = null,
                largeUri = null,
                mediumUri = null,
                smallUri = null,
                tinyUri = null,
                allowDownload = true)
    } else {
        return null
    }
}

/**
 * A numeric string id doubles as `localId`. A non-numeric id gets a random Long, which differs on
 * every parse of the same message. Messages read here are always marked PUBLISHED.
 */
fun readChatMessageJson(json: JSONObject): ChatMessage = ChatMessage(
        id = json.getString("id"),
        localId = json.getString("id").toLongOrNull() ?: Random().nextLong(),
        type = json.getString("type"),
        profile = readProfileJson(json.getJSONObject("profile")),
        createdAt = readDate(json, "created_at")!!,
        text = optJsonString(json, "text") ?: "",
        imageUrl = optJsonUri(json, "image_url"),
        imagePreviewUrl = optJsonUri(json, "image_preview_url"),
        imageType = optJsonString(json, "image_type"),
        image = readChatMessageImageJson(json),
        state = PublishState.PUBLISHED
)

/**
 * `remixCount` is taken from the `post_count` field.
 */
fun readCollaborationJson(json: JSONObject): Collaboration = Collaboration(
        post = readPostJson(json.getJSONObject("post")),
        feedPath = Uri.parse(json.getString("feed_path")),
        remixCount = json.getInt("post_count"))
