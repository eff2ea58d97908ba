/*
 * Wraps the app's HTTP API, called through Fuel, and turns the JSON replies into model objects
 * passed to callbacks. Many calls hand parsing to separate response handler classes, and the rest
 * parse inline. The class extends java.util.Observable. Calls that change data on the server
 * (posts, reactions, votes, profile, chats) also publish an event object through broadcast so that
 * open screens can refresh. Shared state is the signed-in profile in me, a channel list filled by
 * loadChannels and read by loadChannel, and profile JSON cached in App.prefs that signOut clears.
 */
package se.velritec.artx.model

import android.net.Uri
import android.widget.Toast
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.isSuccessful
import com.github.kittinunf.fuel.json.responseJson
import se.velritec.artx.App
import se.velritec.artx.R
import se.velritec.artx.utils.copy
import java.io.File
import java.text.ParseException
import java.util.Locale
import java.util.Observable
import org.json.JSONException
import org.json.JSONObject

class Community : Observable() {
    /**
     * Stays null until loadChannels succeeds, and later failures keep the previous list.
     * loadChannel checks this list before going to the network.
     */
    internal var channelsCache: List<Channel>? = null

    /**
     * Cleared by signOut. While it is null, updateSettings sends nothing, and
     * removeChatParticipant compares the removed profile id against it.
     */
    var me: Profile? = null
    var mutedNotificationsChatId: String? = null

    /**
     * The callback gets the status string only when the reply body parses as a JSON object.
     * Otherwise it gets an ApiResponse carrying a user-facing error message and a null status.
     */
    fun startCheck(callback: (response: ApiResponse, status: String?) -> Unit) {
        Fuel.get("start_check").responseJson { _, response, result ->
            if (result.component1()?.obj()?.let { json ->
                    json.optJSONObject("pusher_config")?.let { pusherConfig ->
                        val config = PusherConfig(
                            pusherConfig.getString("api_key"),
                            Uri.parse(pusherConfig.getString("auth_url")),
                            optJsonString(pusherConfig, "cluster"),
                            optJsonString(pusherConfig, "host"),
                            if (pusherConfig.isNull("port")) null else pusherConfig.getInt("port")
                        )
                        // The Pusher settings are persisted and installed globally before the
                        // callback runs, so code reacting to the callback already sees the new
                        // config. A JSON null or missing "port" becomes null.
                        config.save()
                        App.pusherConfig = config
                    }

                    // The callback returns Unit, which is non-null, so the enclosing let is null
                    // only when the body could not be read as an object. That null is what sends
                    // control to the error branch below.
                    callback(ApiResponse(response), optJsonString(json, "status"))
                } == null) {
                val message = App.ctx.getString(
                    when (response.statusCode) {
                        // Only HTTP 503 maps to the maintenance text. Every other failure,
                        // including a 200 with an unreadable body, gets the generic "service not
                        // available" text.
                        503 -> R.string.error_maintenance
                        else -> R.string.error_service_not_available
                    }
                )
                callback(ApiResponse(response, errorMessage = message), null)
            }
        }
    }

    /**
     * Sends the identity token as a JSON body, not form fields. TokenLoginResponseHandler
     * interprets the reply.
     */
    fun tokenLogin(idToken: String, callback: (token: String?) -> Unit) {
        val body = JSONObject().put("token", idToken).toString()

        Fuel.post("token_login")
            .header("Content-type" to "application/json")
            .body(body)
            .responseJson(TokenLoginResponseHandler(callback))
    }

    fun registerFcmToken(fcmToken: String, handler: (success: Boolean) -> Unit) {
        Fuel.post("/fcm/token", listOf("token" to fcmToken))
            .responseJson(RegisterFcmTokenResponseHandler(handler))
    }

    /**
     * Only local state is cleared and no request is sent. Once these keys are removed,
     * loadMyCachedProfile returns null.
     */
    fun signOut() {
        App.prefs.edit()
            .remove("cached_profile_json_version")
            .remove("cached_profile_json")
            .apply()

        me = null
    }

    fun profileLink(username: String) = "https://${App.host}/users/@$username"

    fun loadProfile(username: String?, callback: (result: Profile?) -> Unit) {
        // A null username loads the signed-in user's own profile from "me".
        val path = if (username != null) "users/@$username" else "me"

        Fuel.get(path).responseJson(LoadProfileResponseHandler(callback))
    }

    fun follow(userId: String, callback: (Boolean) -> Unit) {
        Fuel.put("/users/me/follows/$userId").responseJson(FollowResponseHandler(callback))
    }

    fun unfollow(userId: String, callback: (Boolean) -> Unit) {
        Fuel.delete("/users/me/follows/$userId").responseJson(UnfollowResponseHandler(callback))
    }

    fun loadFeed(
        path: String,
        pagingInfo: String? = null,
        handler: (feed: Feed?) -> Unit
    ) {
        // The paging token goes into an encoded "p" query parameter. For example, path "feed" with
        // token "abc" becomes "feed?p=abc". A path that already has a query gets "&p=abc"
        // appended.
        val uri = if (pagingInfo != null) {
            val builder = Uri.parse(path).buildUpon().appendQueryParameter("p", pagingInfo)
            builder.build()
        } else {
            Uri.parse(path)
        }

        Fuel.get(uri.toString()).responseJson(LoadFeedResponseHandler(handler))
    }

    /**
     * Shared by addPost and updatePost. The seven fixed fields are always sent, even when null.
     * channel, collab and parent are added only when set, so they are omitted rather than sent
     * empty.
     */
    private fun uploadParameters(post: Post): List<Pair<String, Any?>> = mutableListOf(
        "type" to post.type,
        "title" to post.title,
        "description" to post.description,
        "sensitive" to post.sensitive,
        "allow_download" to post.allowDownload,
        "disable_comments" to post.disableComments,
        "collaboration" to post.allowCollaboration
    ).apply {
        post.channelId?.also { add("channel" to it) }
        post.collabId?.also { add("collab" to it) }
        post.parentId?.also { add("parent" to it) }
    }

    fun addPost(post: Post, handler: (ApiResponse) -> Unit) {
        val parameters = uploadParameters(post)
        // Multipart upload, so the image file can travel with the form fields.
        var request = Fuel.upload("posts", parameters = parameters)

        // The image is attached only when the post has a resource URL with a path. That path is
        // read as a local file.
        post.resourceUrl?.path?.also {
            request = request.add(FileDataPart(File(it), "image"))
        }

        request
            .progress(UploadProgressLogger)
            .responseJson { _, response, result ->
                result.component1()?.obj()?.let { optJsonString(it, "id") }?.also {
                    // PublishPostEvent fires only when the reply carries a post id. The handler
                    // below is called in every case.
                    broadcast(PublishPostEvent(it))
                }

                handler(ApiResponse(response))
            }
    }

    fun updatePost(post: Post, handler: (ApiResponse) -> Unit) {
        // Unlike addPost, this sends form fields only and no image file.
        Fuel.put("posts/${post.id}", uploadParameters(post)).responseJson { _, response, _ ->
            if (response.isSuccessful) {
                // Observers are told only on a successful status. The handler still gets failures.
                broadcast(UpdatePostEvent(post.id))
            }

            handler(ApiResponse(response))
        }
    }

    fun loadPost(id: String, handler: ((post: Post?) -> Unit)?) {
        Fuel.get("posts/$id").responseJson(LoadPostResponseHandler(handler))
    }

    fun deletePost(id: String, handler: ((success: Boolean) -> Unit)? = null) {
        // Success means Fuel reported no error. The same test decides both the broadcast and the
        // handler's flag.
        Fuel.delete("posts/$id").responseJson { _, _, result ->
            if (result.component2() == null) {
                broadcast(DeletePostEvent(id))
            }

            handler?.invoke(result.component2() == null)
            // Makes the lambda's value Unit instead of the nullable result of the safe call above.
            Unit
        }
    }

    fun loadMyProfile(handler: (profile: Profile?, cached: Boolean) -> Unit) {
        Fuel.get("me").responseJson(LoadMyProfileResponseHandler(handler))
    }

    /**
     * The cached JSON is used only when the stored version string equals "21". A missing or
     * different version returns null without reading the cache. A malformed cached string makes
     * JSONObject throw.
     */
    fun loadMyCachedProfile(): Profile? =
        if (App.prefs.getString("cached_profile_json_version", null) == 21.toString()) {
            App.prefs.getString("cached_profile_json", null)?.let {
                readProfileJson(JSONObject(it))
            }
        } else {
            null
        }

    fun createProfile(
        username: String,
        name: String?,
        handler: (response: ApiResponse, error: String?) -> Unit
    ) {
        // name may be null and is passed through as is.
        Fuel.post("me/profile", listOf("username" to username, "name" to name))
            .responseJson(CreateProfileResponseHandler(handler))
    }

    fun updateMyProfile(profile: Profile, handler: (response: ApiResponse) -> Unit) {
        // PATCH multipart to the user's own id, so profile images can be sent in the same request
        // as the text fields.
        var request = Fuel.upload(
            "users/${profile.id}", Method.PATCH, listOf(
                "username" to profile.username,
                "name" to profile.name,
                "description" to profile.description
            )
        )

        // Content URIs cannot be attached directly, so the stream is copied to a fixed file in the
        // cache dir and that file is attached. If the URI is null or the stream does not open, the
        // image is left out without any error.
        profile.profileImageUri?.also { uri ->
            App.ctx.contentResolver?.openInputStream(uri)?.also { stream ->
                val copy = File(App.ctx.cacheDir, "profile-image-temp")
                copy(stream, copy)

                request = request.add(FileDataPart(copy, "profile_image"))
            }
        }

        profile.backdropImageUri?.also { uri ->
            App.ctx.contentResolver?.openInputStream(uri)?.also { stream ->
                val copy = File(App.ctx.cacheDir, "backdrop-image-temp")
                copy(stream, copy)

                request = request.add(FileDataPart(copy, "backdrop_image"))
            }
        }

        // ProfileUpdateEvent is broadcast before the handler runs.
        request.responseJson { _, response, _ ->
            if (response.isSuccessful) {
                broadcast(ProfileUpdateEvent(profile.id))
            }

            // HTTP 409 is turned into the "username taken" message. Other failures reach the
            // handler without a message.
            if (response.statusCode == 409) {
                handler(
                    ApiResponse(
                        response,
                        App.ctx.getString(R.string.error_profile_username_taken)
                    )
                )
            } else {
                handler(ApiResponse(response))
            }
        }
    }

    fun loadUsers(path: String, callback: (result: List<Profile>?) -> Unit) {
        // Any failure gives null. Items are read from the "data" array of the reply object, and a
        // missing array throws JSONException.
        Fuel.get(path).responseJson { _, _, result ->
            result.component1()?.also { json ->
                val users = mutableListOf<Profile>()
                val array = json.obj().getJSONArray("data")

                for (i in 0 until array.length()) {
                    array.getJSONObject(i).also {
                        // The request path decides where each item's profile sits (see
                        // readProfile).
                        users.add(readProfile(it, path))
                    }
                }

                callback(users)
            } ?: callback(null)
        }
    }

    // The profile is nested differently depending on which user listing was requested
    @Throws(ParseException::class, JSONException::class)
    private fun readProfile(json: JSONObject, path: String): Profile =
        if (path.contains("follows")) {
            // The first matching substring wins. For example, "users/me/followers" does not
            // contain "follows", so it falls through to the "follower" key.
            readProfileJson(json.getJSONObject("followed"))
        } else if (path.contains("followers")) {
            readProfileJson(json.getJSONObject("follower"))
        } else if (path.contains("reactions")) {
            readProfileJson(json.getJSONObject("profile"))
        } else {
            readProfileJson(json)
        }

    fun updateSettings(
        settings: List<Pair<String, Any?>>,
        handler: (success: Boolean) -> Unit
    ) {
        // With no signed-in profile, nothing is sent and the handler is never called.
        me?.also {
            Fuel.patch("users/${it.id}/settings", settings).responseJson(UpdateSettingsResponseHandler(handler))
        }
    }

    /**
     * Optimistic reaction: the UI updates first and rolls back if the request fails.
     * reactionPending blocks repeat taps until the reply arrives. A null myReactions, or one that
     * is not empty, leaves everything unchanged and never calls the handler.
     */
    fun addReaction(
        post: Post,
        handler: ((success: Boolean) -> Unit)? = null
    ) {
        if (post.reactionPending) {
            return
        }

        if (post.myReactions?.isEmpty() == true) {
            post.reactionPending = true
            post.myReactions = listOf("love")
            // For example, a count of 4 shows as 5 at once, and drops back to 4 if the server
            // reports an error.
            post.reactionCount = post.reactionCount + 1
            broadcast(UpdatePostEvent(post.id, post))

            // pendingflag is cleared first, so the post accepts a new tap even on failure.
            Fuel.post("/posts/${post.id}/reactions").responseJson { _, _, result ->
                post.reactionPending = false

                if (result.component2() != null) {
                    // Remove optimistic reaction
                    post.myReactions = listOf()
                    post.reactionCount = post.reactionCount - 1
                    broadcast(UpdatePostEvent(post.id, post))

                    Toast.makeText(App.ctx, R.string.error_reaction_failed, Toast.LENGTH_SHORT).show()
                }

                handler?.invoke(result.component2() == null)
            }
        }
    }

    /**
     * Mirror of addReaction. It acts only when myReactions is non-empty, and it also skips while a
     * request is pending.
     */
    fun removeReaction(
        post: Post,
        handler: ((success: Boolean) -> Unit)? = null
    ) {
        if (post.reactionPending) {
            return
        }

        if (post.myReactions?.isNotEmpty() == true) {
            post.reactionPending = true
            post.myReactions = listOf()
            post.reactionCount = post.reactionCount - 1
            broadcast(UpdatePostEvent(post.id, post))

            Fuel.delete("posts/${post.id}/reactions/me").responseJson { _, _, result ->
                post.reactionPending = false

                if (result.component2() != null) {
                    // Restore optimistic removal
                    post.myReactions = listOf("love")
                    post.reactionCount = post.reactionCount + 1
                    // Unlike the other broadcasts here, this rollback event carries only the id
                    // and not the post.
                    broadcast(UpdatePostEvent(post.id))

                    Toast.makeText(App.ctx, R.string.error_remove_reaction_failed, Toast.LENGTH_SHORT).show()
                }

                handler?.invoke(result.component2() == null)
            }
        }
    }

    fun loadComments(postId: String, callback: (PagedItems<Comment>?) -> Unit) {
        Fuel.get("/posts/$postId/comments").responseJson(LoadCommentsResponseHandler(callback))
    }

    fun addComment(postId: String, text: String, callback: (Boolean) -> Unit) {
        Fuel.post("/posts/$postId/comments", listOf("text" to text))
            .responseJson(AddCommentResponseHandler(callback))
    }

    fun removeComment(postId: String, commentId: String, callback: (Boolean) -> Unit) {
        Fuel.delete("/posts/$postId/comments/$commentId").responseJson(RemoveCommentResponseHandler(callback))
    }

    /**
     * Votes are zero-based locally and one-based on the wire. For example, index 0 is sent as
     * choice 1. A second vote is refused while one is pending or when the same choice is already
     * recorded. A post without a poll does nothing.
     */
    fun addVote(
        post: Post,
        index: Int,
        handler: ((success: Boolean) -> Unit)? = null
    ) {
        post.poll?.also { poll ->
            if (poll.myPendingVote != null) {
                // There is already a pending vote
                return
            }

            if (poll.myVote == index) {
                // Vote has already been added
                return
            }

            poll.myPendingVote = index
            // The first broadcast shows the pending choice. The broadcast after the reply shows
            // the result.
            broadcast(UpdatePostEvent(post.id, post))

            Fuel.post("/polls/${poll.id}/votes", listOf("choice" to index + 1))
                .responseJson { _, _, result ->
                    poll.myPendingVote = null

                    // On success the whole poll is replaced with the server's parsed poll. On
                    // failure the old poll stays and only the pending vote is cleared.
                    result.component1()?.also { json ->
                        post.poll = readPollJson(json.obj(), post.profile)
                    } ?: run {
                        Toast.makeText(App.ctx, R.string.error_vote_failed, Toast.LENGTH_SHORT).show()
                    }

                    broadcast(UpdatePostEvent(post.id, post))
                    handler?.invoke(result.component2() == null)
                }
        }
    }

    fun removeVote(
        post: Post,
        handler: ((success: Boolean) -> Unit)? = null
    ) {
        // This has no pending guard, unlike addVote. The poll is replaced from the reply when one
        // is returned.
        post.poll?.also { poll ->
            Fuel.delete("/polls/${poll.id}/votes/me")
                .responseJson { _, _, result ->
                    result.component1()?.also { json ->
                        post.poll = readPollJson(json.obj(), post.profile)
                    } ?: run {
                        Toast.makeText(App.ctx, R.string.error_remove_vote_failed, Toast.LENGTH_SHORT).show()
                    }

                    broadcast(UpdatePostEvent(post.id, post))
                    handler?.invoke(result.component2() == null)
                }
        }
    }

    fun block(userId: String, handler: ((success: Boolean) -> Unit)? = null) {
        Fuel.put("blocks/$userId").responseJson(BlockResponseHandler(handler))
    }

    fun unblock(userId: String, handler: ((success: Boolean) -> Unit)? = null) {
        Fuel.delete("blocks/$userId").responseJson(UnblockResponseHandler(handler))
    }

    fun sendReport(report: PostReport, callback: (Boolean) -> Unit) {
        val params = mutableListOf<Pair<String, Any?>>().apply {
            add("type" to report.type)

            if (report.type == "copyright") {
                report.link?.also {
                    add("link" to it)
                }

                // also returns its receiver, so the elvis branch runs only when reason is null,
                // which sends owner "other".
                report.reason?.also {
                    add("owner" to it)
                } ?: add("owner" to "other")
            } else {
                report.reason?.also {
                    add("reason" to it)
                }
            }
        }

        Fuel.post("/posts/${report.postId}/reports", params).responseJson(SendReportResponseHandler(callback))
    }

    fun loadChannel(id: String, callback: (Channel?) -> Unit) {
        // A cached hit calls back at once, before this method returns. also returns the channel,
        // so the network is used only when no cached channel has that id.
        if (channelsCache?.firstOrNull { it.id == id }?.also {
                callback(it)
            } == null) {
            Fuel.get("/channels/$id").responseJson(LoadChannelResponseHandler(callback))
        }
    }

    fun loadChannels(callback: (List<Channel>?) -> Unit) {
        // This endpoint replies with a top-level JSON array, not an object.
        Fuel.get("/channels").responseJson { _, _, result ->
            val channels = mutableListOf<Channel>()

            result.component1()?.also { json ->
                val array = json.array()

                for (i in 0 until array.length()) {
                    array.getJSONObject(i).also {
                        channels.add(readChannelJson(it))
                    }
                }

                // The cache is replaced only after every item parsed.
                channelsCache = channels
                callback(channels)
            } ?: callback(null)
        }
    }

    fun loadChats(path: String, callback: (List<Chat>?) -> Unit) {
        Fuel.get(path).responseJson(LoadChatsResponseHandler(callback))
    }

    fun loadChat(id: String, callback: (Chat?) -> Unit) {
        Fuel.get("/chats/$id").responseJson(LoadChatResponseHandler(callback))
    }

    fun loadChatMessages(chatId: String, callback: (List<ChatMessage>?) -> Unit) {
        Fuel.get("/chats/$chatId/messages").responseJson(LoadChatMessagesResponseHandler(callback))
    }

    fun postChatMessage(chatId: String, message: ChatMessage, socketId: String, callback: (Boolean) -> Unit) {
        postChatMessageImpl(Fuel.post("/chats/$chatId/messages", listOf("text" to message.text)),
            message, socketId, callback)
    }

    /**
     * Each call copies the image into its own unique temp file, which is deleted once the reply
     * arrives, whether or not it succeeded. A null imageUrl, or a stream that does not open,
     * throws at the !!.
     */
    fun postChatImage(chatId: String, message: ChatMessage, socketId: String, callback: (Boolean) -> Unit) {
        val copy = File.createTempFile("chat-message-image-", null, App.ctx.cacheDir)
        copy(App.ctx.contentResolver.openInputStream(message.imageUrl!!)!!, copy)
        val request = Fuel.upload("chats/$chatId/messages", parameters = listOf()).add(
            FileDataPart(copy, "image")
        )

        postChatMessageImpl(request, message, socketId) { success ->
            copy.delete()
            callback(success)
        }
    }

    /**
     * Text and image messages share this path, so both carry the X-Socket-Id header and the same
     * reply handling.
     */
    private fun postChatMessageImpl(request: Request, message: ChatMessage, socketId: String, callback: (Boolean) -> Unit) {
        request.header("X-Socket-Id", socketId).responseJson(PostChatMessageResponseHandler(message, callback))
    }

    fun removeChatMessage(chatId: String, messageId: String, socketId: String, callback: (Boolean) -> Unit) {
        Fuel.delete("/chats/$chatId/messages/$messageId").header("X-Socket-Id", socketId)
            .responseJson(RemoveChatMessageResponseHandler(callback))
    }

    /**
     * Creating and updating a chat use the same "chats" upload. An existing chat is told apart
     * only by the extra "id" parameter.
     */
    fun saveChat(chat: Chat, handler: (success: Boolean, chat: Chat?) -> Unit) {
        val params = mutableListOf<Pair<String, Any?>>(
            "name" to chat.name,
            "description" to chat.description,
            "type" to "group",
            "allow_images" to chat.allowImages
        )

        chat.id?.also {
            params.add("id" to it)
        }

        var request = Fuel.upload("chats", parameters = params)
        // The chat icon is copied into a fixed cache file, like the profile images, and is left
        // out if its stream does not open.
        chat.icon.resourceUri?.also { resourceUri ->
            App.ctx.contentResolver?.openInputStream(resourceUri)?.also { stream ->
                val copy = File(App.ctx.cacheDir, "chat-image-temp")
                copy(stream, copy)

                request = request.add(FileDataPart(copy, "chat_image_file"))
            }
        }

        request.responseJson { _, _, result ->
            if (result.component2() != null) {
                handler(false, null)
            } else {
                val obj = result.component1()?.obj()
                val updatedChat = obj?.let { readChatJson(it) }

                // ChatUpdateEvent is sent only for chats that already had an id. updatedChat may
                // be null if the reply body was not an object.
                chat.id?.also { broadcast(ChatUpdateEvent(it, updatedChat)) }
                handler(true, updatedChat)
            }
        }
    }

    /**
     * The handler also gets the HTTP status code, so callers can tell different failures apart.
     */
    fun addChatParticipant(chatId: String, profileId: String, handler: (success: Boolean, statusCode: Int?) -> Unit) {
        Fuel.post("/chats/$chatId/users", listOf("profile_id" to profileId))
            .responseJson(AddChatParticipantResponseHandler(handler))
    }

    fun removeChatParticipant(chatId: String, profileId: String, handler: (success: Boolean) -> Unit) {
        Fuel.delete("/chats/$chatId/users/$profileId").responseJson { _, _, result ->
            if (result.component2() == null && profileId == me?.id) {
                broadcast(ChatRemoveEvent(chatId))
            }

            handler(result.component2() == null)
        }
    }

    /**
     * Muting and unmuting PATCH the same per-user chat resource and differ only in the muted_until
     * value sent.
     */
    fun muteChatNotifications(chatId: String, callback: (Boolean) -> Unit) {
        Fuel.patch("chats/$chatId/me", listOf("muted_until" to 0))
            .responseJson(MuteChatNotificationsResponseHandler(callback))
    }

    fun unmuteChatNotifications(chatId: String, callback: (Boolean) -> Unit) {
        Fuel.patch("chats/$chatId/me", listOf("muted_until" to ""))
            .responseJson(UnmuteChatNotificationsResponseHandler(callback))
    }

    fun translate(text: String, handler: (translation: String?, detectedLanguage: String?) -> Unit) {
        // The target is the device locale's language code. For example, a Swedish default locale
        // sends "sv".
        val currentLocale = Locale.getDefault()
        val parameters = listOf(
            "text" to text,
            "target_language" to currentLocale.language
        )

        Fuel.post("/translate", parameters).responseJson(TranslateResponseHandler(handler))
    }

    fun loadNotifications(callback: (List<Notification>?) -> Unit) {
        Fuel.get("/notifications").responseJson(LoadNotificationsResponseHandler(callback))
    }

    fun loadMatchingUsers(input: CharSequence, callback: (List<Profile>?) -> Unit) {
        // The "@" prefix is added when missing, so "ana" and "@ana" both search for "@ana".
        val query = if (input.startsWith("@")) input else "@$input"

        Fuel.get("/search", listOf("query" to query))
            .responseJson(LoadMatchingUsersResponseHandler(callback))
    }

    fun loadMatchingTags(input: CharSequence, callback: (List<Hashtag>?) -> Unit) {
        // The "#" prefix is added when missing. Tags and users share the /search endpoint, and
        // only the prefix and the response handler differ.
        val query = if (input.startsWith("#")) input else "#$input"

        Fuel.get("/search", listOf("query" to query))
            .responseJson(LoadMatchingTagsResponseHandler(callback))
    }

    fun loadCollaboration(id: String, callback: (Collaboration?) -> Unit) {
        Fuel.get("/collabs/$id").responseJson(LoadCollaborationResponseHandler(callback))
    }

    /**
     * notifyObservers does nothing unless setChanged was called first, so both steps must stay
     * together. Observers receive the event object as the update argument.
     */
    fun broadcast(event: Any) {
        setChanged()
        notifyObservers(event)
    }

    companion object {
        /**
         * The shared instance, so the me field and the channel cache are the same for every
         * caller.
         */
        val instance = Community()

        /**
         * These are getters, so each access re-reads App.host and builds a new Uri.
         */
        val faqUrl: Uri get() = Uri.parse("https://${App.host}/faq")
        val termsUrl: Uri get() = Uri.parse("https://${App.host}/terms")
        val privacyPolicyUrl: Uri get() = Uri.parse("https://${App.host}/privacy")
        val moderatorListUrl: Uri get() = Uri.parse("https://${App.host}/moderators")
        val softwareLicensesUrl: Uri get() = Uri.parse("https://${App.host}/licenses")
    }
}
