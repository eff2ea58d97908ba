// Stand-in for the ArtX community server (not part of the app, and not the real server): a small in-memory
// HTTPS server with the endpoints that the app's Community class calls. What one call stores, the next reads.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

class CommunityServer(sslContext: SSLContext, private val pusher: PusherServer,
                      private val host: String = "127.0.0.1", port: Int = 443) {
    class HttpError(val status: Int, message: String = "") : Exception(message)

    private class Part(val value: String, val bytes: ByteArray, val isFile: Boolean)

    private class Request(val method: String, val path: List<String>, val query: Map<String, String>,
                          val form: Map<String, Part>, val headers: Map<String, String>, val user: User?) {
        fun param(name: String) = (form[name]?.value ?: query[name])?.takeIf { it != "null" }
        fun flag(name: String) = param(name).let { it == "true" || it == "1" }
        fun me() = user ?: throw HttpError(401)
    }

    private class StoredImage(val id: Int, val bytes: ByteArray, val type: String, val width: Int, val height: Int)

    private class User(val id: Int, val idToken: String) {
        var username: String? = null
        var name: String? = null
        var description: String? = null
        var role: String? = null
        var profileImage: StoredImage? = null
        var backdropImage: StoredImage? = null
        var acceptAllMessages = true
        var showOnlineStatus = true
        var lastSeen = 0L
        val createdAt = now()
        val follows = mutableSetOf<User>()
        val blocks = mutableSetOf<User>()
        val achievements = mutableListOf<JSONObject>()
        var adminBlock: JSONObject? = null
    }

    private class Comment(val id: Int, val author: User, val text: String, val createdAt: Long)

    private class Poll(val id: Int, val question: String, val choices: List<String>, val votes: MutableMap<User, Int> = mutableMapOf())

    private class Post(val id: Int, val author: User, var type: String, var title: String, var description: String?,
                       var sensitive: Boolean, var allowDownload: Boolean, var disableComments: Boolean,
                       var channelId: String?, var collabId: Int?, val parentId: String?, val image: StoredImage?,
                       val poll: Poll?, val createdAt: Long = now()) {
        val likes = mutableListOf<User>()
        val comments = mutableListOf<Comment>()
    }

    private class Channel(val id: String, val name: String, val description: String, val permissionMode: String? = null)

    private class Message(val id: Int, val author: User, val text: String?, val image: StoredImage?, val createdAt: Long = now())

    private class Chat(val id: Int, val type: String, var name: String, var description: String?, var allowImages: Boolean,
                       var icon: StoredImage?, val creator: User?, val participants: MutableList<User>) {
        val moderators = mutableListOf<User>().apply { creator?.let { add(it) } }
        val muted = mutableSetOf<User>()
        val messages = mutableListOf<Message>()
    }

    private class Notification(val owner: User, val actor: User, val type: String, val subtype: String? = null,
                               val post: Post? = null, val chatId: Int? = null, val message: String? = null, val createdAt: Long = now())

    private var nextId = 1
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, User>()
    private val images = mutableMapOf<Int, StoredImage>()
    private val posts = mutableListOf<Post>()
    private val collabs = mutableMapOf<Int, Post>()
    private val chats = mutableListOf<Chat>()
    private val notifications = mutableListOf<Notification>()
    private val channels = mutableListOf(Channel("art", "Art", "Drawings and paintings"),
            Channel("news", "News", "News from the ArtX team", permissionMode = "admin"))

    /** What the server has been sent that the app never reads back (reports, push tokens). */
    val reports = mutableListOf<Map<String, String?>>()
    val fcmTokens = mutableListOf<String>()

    /** When set, start_check answers 503, as the real server does during maintenance. */
    @Volatile var maintenance = false

    private val origin = if (port == 443) "https://$host" else "https://$host:$port"
    private val server = HttpsServer.create(InetSocketAddress(host, port), 0).apply {
        httpsConfigurator = HttpsConfigurator(sslContext)
        executor = Executors.newCachedThreadPool()
        createContext("/") { exchange -> serve(exchange) }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    /** Opens a public chat, as the site's admins do; the app only lists and joins them. */
    @Synchronized
    fun addPublicChat(name: String, description: String?): String =
            Chat(nextId++, "public", name, description, true, null, null, mutableListOf()).also { chats += it }.id.toString()

    /** Gives an account a role, as the site's admins do. */
    @Synchronized
    fun setRole(username: String, role: String) {
        users.first { it.username == username }.role = role
    }

    /** Awards an account an achievement with its badge image, as the site does. */
    @Synchronized
    fun award(username: String, name: String, description: String?, badge: ByteArray) {
        users.first { it.username == username }.achievements += JSONObject().put("id", (nextId++).toString()).put("name", name)
                .put("description", description ?: JSONObject.NULL).put("badge_url", url(storeImage(Part("", badge, true))))
    }

    /** Suspends an account until a time (seconds), or for good when it is null, as the site's admins do. */
    @Synchronized
    fun suspend(username: String, until: Long?) {
        users.first { it.username == username }.adminBlock = JSONObject().put("ends_at", until ?: JSONObject.NULL)
    }

    private fun serve(exchange: HttpExchange) {
        try {
            val (status, body) = try {
                if (exchange.requestURI.path.startsWith("/images/")) {
                    val image = synchronized(this) { images[exchange.requestURI.path.substringAfterLast('/').toIntOrNull()] }
                            ?: throw HttpError(404)
                    exchange.responseHeaders.add("Content-Type", "image/${image.type}")
                    exchange.sendResponseHeaders(200, image.bytes.size.toLong())
                    exchange.responseBody.use { it.write(image.bytes) }
                    return
                }
                200 to synchronized(this) { route(parse(exchange)) }.toString()
            } catch (e: HttpError) {
                e.status to JSONObject().put("message", e.message).toString()
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        } catch (e: Exception) {
            e.printStackTrace()
            exchange.sendResponseHeaders(500, -1)
        } finally {
            exchange.close()
        }
    }

    private fun parse(exchange: HttpExchange): Request {
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val method = headers["x-http-method-override"] ?: exchange.requestMethod
        val path = exchange.requestURI.path.removePrefix("/api").split('/').filter { it.isNotEmpty() }
        val query = decodeForm(exchange.requestURI.rawQuery ?: "")
        val body = exchange.requestBody.readBytes()
        val type = headers["content-type"] ?: ""
        val form = when {
            type.startsWith("multipart/form-data") -> decodeMultipart(body, type.substringAfter("boundary=").trim('"'))
            type.startsWith("application/json") && body.isNotEmpty() -> JSONObject(String(body)).let { json ->
                json.keys().asSequence().associateWith { Part(json.getString(it), ByteArray(0), false) }
            }
            else -> decodeForm(String(body)).mapValues { Part(it.value, ByteArray(0), false) }
        }
        val user = headers["authorization"]?.removePrefix("Bearer ")?.let { synchronized(this) { tokens[it] } }
        user?.lastSeen = now()
        return Request(method, path, query, form, headers, user)
    }

    private fun decodeForm(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun decodeMultipart(body: ByteArray, boundary: String): Map<String, Part> {
        val text = String(body, Charsets.ISO_8859_1) // one char a byte, so offsets are byte offsets
        val parts = mutableMapOf<String, Part>()
        for (chunk in text.split("--$boundary").drop(1)) {
            if (chunk.startsWith("--")) break
            val head = chunk.substringBefore("\r\n\r\n")
            val content = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val bytes = content.toByteArray(Charsets.ISO_8859_1)
            parts[name] = Part(String(bytes), bytes, head.contains("filename="))
        }
        return parts
    }

    private fun route(r: Request): Any {
        val p = r.path
        val m = r.method
        if (p == listOf("start_check")) {
            if (maintenance) throw HttpError(503)
            return JSONObject().put("status", "ok").put("pusher_config", JSONObject().put("api_key", pusher.key)
                    .put("auth_url", "$origin/api/broadcasting/auth").put("cluster", JSONObject.NULL)
                    .put("host", host).put("port", pusher.port))
        }
        if (p == listOf("token_login") && m == "POST") {
            val idToken = r.param("token") ?: throw HttpError(400)
            val user = users.firstOrNull { it.idToken == idToken } ?: User(nextId++, idToken).also { users += it }
            val token = UUID.randomUUID().toString()
            tokens[token] = user
            return JSONObject().put("token", token)
        }
        val me = r.me()
        val ok = JSONObject()
        return when {
            p == listOf("me") -> if (me.username == null) throw HttpError(404) else JSONObject().put("data", profile(me, me))
            p == listOf("me", "profile") && m == "POST" -> {
                setUsername(me, r.param("username") ?: throw HttpError(422))
                me.name = r.param("name")
                JSONObject().put("id", me.id.toString())
            }
            p == listOf("me", "feed") -> feed(r, posts.filter { it.author == me || it.author in me.follows })
            p == listOf("me", "posts") -> feed(r, posts.filter { it.author == me })
            p.size == 2 && p[0] == "users" && p[1].startsWith("@") -> JSONObject().put("data", profile(userNamed(p[1]), me))
            p.size == 3 && p[0] == "users" && p[1].startsWith("@") && p[2] == "posts" ->
                userNamed(p[1]).let { u -> feed(r, posts.filter { it.author == u }) }
            p.size == 4 && p[0] == "users" && p[1] == "me" && p[2] == "follows" -> {
                val other = userById(p[3])
                if (m == "PUT" && me.follows.add(other)) notifications += Notification(other, me, "follow")
                if (m == "DELETE") me.follows.remove(other)
                ok
            }
            p.size == 2 && p[0] == "users" && m == "PATCH" -> {
                if (userById(p[1]) != me) throw HttpError(403)
                r.param("username")?.let { setUsername(me, it) }
                me.name = r.param("name")
                me.description = r.param("description")
                r.form["profile_image"]?.let { me.profileImage = storeImage(it) }
                r.form["backdrop_image"]?.let { me.backdropImage = storeImage(it) }
                JSONObject().put("data", profile(me, me))
            }
            p.size == 3 && p[0] == "users" && p[2] == "settings" -> {
                if (userById(p[1]) != me) throw HttpError(403)
                r.param("accept_all_messages")?.let { me.acceptAllMessages = it == "true" }
                r.param("show_online_status")?.let { me.showOnlineStatus = it == "true" }
                ok
            }
            p.size == 3 && p[0] == "users" && p[2] == "follows" -> userById(p[1]).let { u ->
                list(u.follows.map { JSONObject().put("followed", profile(it, me)) })
            }
            p.size == 3 && p[0] == "users" && p[2] == "followers" -> userById(p[1]).let { u ->
                list(users.filter { u in it.follows }.map { JSONObject().put("follower", profile(it, me)) })
            }
            p == listOf("posts") && m == "POST" -> addPost(r, me)
            p == listOf("posts") -> feed(r, posts.filter { post ->
                (r.query["channel"]?.let { it == post.channelId } ?: true) &&
                        (r.query["collab_id"]?.let { it == post.collabId?.toString() } ?: true)
            })
            p.size == 2 && p[0] == "tags" -> feed(r, posts.filter { "#${p[1]}".lowercase() in tagsOf(it) })
            p.size == 2 && p[0] == "posts" -> postRoute(r, me, postById(p[1]))
            p.size >= 3 && p[0] == "posts" && p[2] == "reactions" -> {
                val post = postById(p[1])
                when (m) {
                    "POST" -> if (me !in post.likes) {
                        post.likes += me
                        if (post.author != me) notifications += Notification(post.author, me, "reaction", post = post)
                    }
                    "DELETE" -> post.likes.remove(me)
                    else -> return list(post.likes.map { JSONObject().put("profile", profile(it, me)) })
                }
                ok
            }
            p.size >= 3 && p[0] == "posts" && p[2] == "comments" -> {
                val post = postById(p[1])
                when (m) {
                    "POST" -> {
                        if (post.disableComments) throw HttpError(403)
                        post.comments += Comment(nextId++, me, r.param("text") ?: throw HttpError(422), now())
                        if (post.author != me) notifications += Notification(post.author, me, "comment", post = post)
                    }
                    "DELETE" -> {
                        val comment = post.comments.firstOrNull { it.id.toString() == p.getOrNull(3) } ?: throw HttpError(404)
                        if (comment.author != me && post.author != me) throw HttpError(403)
                        post.comments.remove(comment)
                    }
                    else -> return list(post.comments.asReversed().map { // newest first, as the app lists them
                        JSONObject().put("id", it.id.toString()).put("profile", profile(it.author, me))
                                .put("text", it.text).put("created_at", it.createdAt)
                    })
                }
                ok
            }
            p.size == 3 && p[0] == "posts" && p[2] == "reports" -> {
                postById(p[1])
                reports += mapOf("post_id" to p[1], "reporter" to me.id.toString(), "type" to r.param("type"),
                        "reason" to r.param("reason"), "owner" to r.param("owner"), "link" to r.param("link"))
                ok
            }
            p.size >= 3 && p[0] == "polls" && p[2] == "votes" -> {
                val post = posts.firstOrNull { it.poll?.id?.toString() == p[1] } ?: throw HttpError(404)
                val poll = post.poll!!
                if (m == "POST") {
                    val choice = r.param("choice")?.toIntOrNull()?.minus(1) ?: throw HttpError(422)
                    if (choice !in poll.choices.indices) throw HttpError(422)
                    poll.votes[me] = choice
                } else poll.votes.remove(me)
                pollJson(post, me)
            }
            p == listOf("channels") -> JSONArray(channels.map { channelJson(it) })
            p.size == 2 && p[0] == "channels" -> channelJson(channels.firstOrNull { it.id == p[1] } ?: throw HttpError(404))
            p == listOf("blocks") -> list(me.blocks.map { profile(it, me) })
            p.size == 2 && p[0] == "blocks" -> {
                val other = userById(p[1])
                if (m == "PUT") me.blocks += other else me.blocks.remove(other)
                ok
            }
            p.size == 2 && p[0] == "collabs" -> {
                val base = collabs[p[1].toIntOrNull()] ?: throw HttpError(404)
                JSONObject().put("post", postJson(base, me)).put("feed_path", "/posts?collab_id=${p[1]}")
                        .put("post_count", posts.count { it.collabId == base.collabId && it != base })
            }
            p == listOf("chats") && m == "POST" -> saveChat(r, me)
            p == listOf("chats") -> JSONArray(chats.filter { it.type != "public" && me in it.participants }.map { chatJson(it, me) })
            p == listOf("public_chats") -> JSONArray(chats.filter { it.type == "public" }.map { chatJson(it, me) })
            p.size >= 2 && p[0] == "chats" -> chatRoute(r, me, p)
            p == listOf("notifications") -> list(notifications.filter { it.owner == me && it.actor !in me.blocks }
                    .sortedByDescending { it.createdAt }.map { notificationJson(it) })
            p == listOf("search") -> search(r.param("query") ?: "", me)
            p == listOf("translate") -> JSONObject().put("translation", r.param("text")).put("detected_language", "und")
            p == listOf("broadcasting", "auth") -> {
                val channel = r.param("channel_name") ?: throw HttpError(422)
                val chat = chats.firstOrNull { "presence-chat.${it.id}" == channel } ?: throw HttpError(404)
                if (chat.type != "public" && me !in chat.participants) throw HttpError(403)
                val channelData = JSONObject().put("user_id", me.id.toString()).put("user_info", profile(me, me)).toString()
                JSONObject().put("auth", pusher.sign(r.param("socket_id") ?: "", channel, channelData))
                        .put("channel_data", channelData)
            }
            p == listOf("fcm", "token") -> ok.also { fcmTokens += r.param("token") ?: "" }
            else -> throw HttpError(404)
        }
    }

    private fun postRoute(r: Request, me: User, post: Post): Any = when (r.method) {
        "DELETE" -> {
            if (post.author != me) throw HttpError(403)
            posts.remove(post)
            JSONObject()
        }
        "PUT" -> {
            if (post.author != me) throw HttpError(403)
            post.title = r.param("title") ?: post.title
            post.description = r.param("description")
            post.sensitive = r.flag("sensitive")
            post.allowDownload = r.flag("allow_download")
            post.disableComments = r.flag("disable_comments")
            post.channelId = r.param("channel")
            JSONObject().put("post", postJson(post, me))
        }
        else -> JSONObject().put("post", postJson(post, me)).put("loved_by_me", me in post.likes)
                .put("love_count", post.likes.size).put("comment_count", post.comments.size).put("linkify", true)
    }

    private fun addPost(r: Request, me: User): JSONObject {
        val image = r.form["image"]?.takeIf { it.isFile }?.let { storeImage(it) }
        val question = r.param("poll_question")
        val poll = question?.let { Poll(nextId++, it, r.form.keys.filter { k -> k.startsWith("poll_choice") }.sorted().map { k -> r.form[k]!!.value }) }
        val channelId = r.param("channel")
        if (channelId != null && channels.firstOrNull { it.id == channelId }?.permissionMode != null && me.role != "admin") throw HttpError(403)
        val joined = r.param("collab")?.toIntOrNull()?.takeIf { it in collabs }
        val post = Post(nextId++, me, if (poll != null) "poll" else r.param("type") ?: "image", r.param("title") ?: "",
                r.param("description"), r.flag("sensitive"), r.flag("allow_download"), r.flag("disable_comments"),
                channelId, joined, r.param("parent"), image, poll)
        if (joined == null && r.flag("collaboration")) post.collabId = post.id.also { collabs[it] = post }
        posts.add(0, post)
        val subtype = when {
            post.type != "image" -> post.type
            joined != null || post.parentId != null -> "image:remix"
            post.collabId != null -> "image:collab"
            else -> "image"
        }
        for (follower in users.filter { me in it.follows }) notifications += Notification(follower, me, "post", subtype, post)
        return postJson(post, me)
    }

    private fun chatRoute(r: Request, me: User, p: List<String>): Any {
        val chat = if (p[1].startsWith("@")) privateChat(me, userNamed(p[1])) else chatById(p[1])
        val member = me in chat.participants
        return when {
            p.size == 2 -> chatJson(chat, me)
            p[2] == "messages" && r.method == "POST" -> {
                if (!member && chat.type != "public") throw HttpError(403)
                val image = r.form["image"]?.takeIf { it.isFile }?.let {
                    if (!chat.allowImages) throw HttpError(403)
                    storeImage(it)
                }
                val message = Message(nextId++, me, r.param("text"), image)
                chat.messages += message
                for (other in chat.participants) {
                    if (other != me && other !in chat.muted) {
                        notifications += Notification(other, me, "chat_message", chatId = chat.id, message = message.text)
                    }
                }
                val json = messageJson(message, me)
                pusher.broadcast("presence-chat.${chat.id}", "MessageSent", json.toString(), r.headers["x-socket-id"])
                json
            }
            p[2] == "messages" && r.method == "DELETE" -> {
                val message = chat.messages.firstOrNull { it.id.toString() == p.getOrNull(3) } ?: throw HttpError(404)
                if (message.author != me && me !in chat.moderators) throw HttpError(403)
                chat.messages.remove(message)
                JSONObject()
            }
            p[2] == "messages" -> {
                if (!member && chat.type != "public") throw HttpError(403)
                JSONArray(chat.messages.map { messageJson(it, me) })
            }
            p[2] == "users" && r.method == "POST" -> {
                if (me !in chat.moderators) throw HttpError(403, "Only the chat's moderators can add participants")
                val other = userById(r.param("profile_id") ?: throw HttpError(422))
                if (other !in chat.participants) chat.participants += other
                JSONObject()
            }
            p[2] == "users" && r.method == "DELETE" -> {
                val other = userById(p.getOrNull(3) ?: throw HttpError(404))
                if (other != me && me !in chat.moderators) throw HttpError(403)
                if (chat.type == "private") throw HttpError(403, "A private chat can't be left")
                chat.participants.remove(other)
                chat.moderators.remove(other)
                JSONObject()
            }
            p[2] == "me" -> {
                if (r.param("muted_until").isNullOrEmpty()) chat.muted -= me else chat.muted += me
                JSONObject()
            }
            p[2] == "moderators" -> list(chat.moderators.map { profile(it, me) })
            else -> throw HttpError(404)
        }
    }

    private fun privateChat(me: User, other: User): Chat =
            chats.firstOrNull { it.type == "private" && me in it.participants && other in it.participants && (me != other || it.participants.size == 1) }
                    ?: run {
                        if (me in other.blocks || !allowsMessages(other, me)) throw HttpError(403)
                        Chat(nextId++, "private", "", null, true, null, null, mutableListOf(me, other).distinct().toMutableList())
                                .also { chats += it }
                    }

    private fun saveChat(r: Request, me: User): JSONObject {
        val existing = r.param("id")?.let { chatById(it) }
        val icon = r.form["chat_image_file"]?.takeIf { it.isFile }?.let { storeImage(it) }
        val chat = existing?.apply {
            if (me !in moderators) throw HttpError(403)
            name = r.param("name") ?: name
            description = r.param("description")
            allowImages = r.flag("allow_images")
            if (icon != null) this.icon = icon
        } ?: Chat(nextId++, "group", r.param("name") ?: throw HttpError(422), r.param("description"),
                r.flag("allow_images"), icon, me, mutableListOf(me)).also { chats += it }
        return chatJson(chat, me)
    }

    private fun search(query: String, me: User): JSONObject {
        val term = query.drop(1).lowercase()
        return if (query.startsWith("#")) {
            val counts = posts.flatMap { tagsOf(it) }.groupingBy { it.drop(1) }.eachCount()
            list(counts.filterKeys { it.startsWith(term) }.map { JSONObject().put("name", it.key).put("count", it.value) })
        } else {
            list(users.filter { it.username?.lowercase()?.contains(term) == true && it !in me.blocks }.map { profile(it, me) })
        }
    }

    private fun feed(r: Request, items: List<Post>): JSONObject {
        val me = r.me()
        val visible = items.filter { it.author !in me.blocks && me !in it.author.blocks }
        val from = r.query["p"]?.toIntOrNull() ?: 0
        val page = visible.drop(from).take(PAGE_SIZE)
        val next = if (from + PAGE_SIZE < visible.size) (from + PAGE_SIZE).toString() else JSONObject.NULL
        return JSONObject().put("data", JSONObject().put("posts", JSONArray(page.map { postJson(it, me) }))).put("next", next)
    }

    private fun setUsername(user: User, username: String) {
        if (users.any { it != user && it.username.equals(username, ignoreCase = true) }) throw HttpError(409)
        user.username = username
    }

    private fun storeImage(part: Part): StoredImage {
        val reader = ImageIO.createImageInputStream(ByteArrayInputStream(part.bytes))?.let { stream ->
            ImageIO.getImageReaders(stream).asSequence().firstOrNull()?.apply { input = stream }
        }
        val type = reader?.formatName?.lowercase()?.replace("jpg", "jpeg") ?: "octet-stream"
        val image = StoredImage(nextId++, part.bytes, type, reader?.getWidth(0) ?: 0, reader?.getHeight(0) ?: 0)
        images[image.id] = image
        return image
    }

    private fun url(image: StoredImage?): Any = image?.let { "$origin/images/${it.id}" } ?: JSONObject.NULL

    private fun tagsOf(post: Post) = Regex("#\\w+").findAll("${post.title} ${post.description ?: ""}").map { it.value.lowercase() }.toSet()

    private fun allowsMessages(user: User, viewer: User) = user.acceptAllMessages || viewer in user.follows

    private fun userNamed(at: String) = users.firstOrNull { it.username == at.removePrefix("@") } ?: throw HttpError(404)
    private fun userById(id: String) = users.firstOrNull { it.id.toString() == id } ?: throw HttpError(404)
    private fun postById(id: String) = posts.firstOrNull { it.id.toString() == id } ?: throw HttpError(404)
    private fun chatById(id: String) = chats.firstOrNull { it.id.toString() == id } ?: throw HttpError(404)

    private fun list(items: List<JSONObject>) = JSONObject().put("data", JSONArray(items))

    private fun profile(u: User, viewer: User): JSONObject = JSONObject()
            .put("id", u.id)
            .put("username", u.username ?: JSONObject.NULL)
            .put("name", u.name ?: JSONObject.NULL)
            .put("description", u.description ?: JSONObject.NULL)
            .put("created_at", u.createdAt)
            .put("role", u.role ?: JSONObject.NULL)
            .put("profile_image_url", url(u.profileImage))
            .put("profile_image_url_small", url(u.profileImage))
            .put("profile_image_url_thumb", url(u.profileImage))
            .put("backdrop_image_url", url(u.backdropImage))
            .put("followed", u in viewer.follows)
            .put("blocked", u in viewer.blocks)
            .put("has_blocked_me", viewer in u.blocks)
            .put("follow_count", u.follows.size)
            .put("follower_count", users.count { u in it.follows })
            .put("post_count", posts.count { it.author == u })
            .put("accept_all_messages", u.acceptAllMessages)
            .put("allows_messages", allowsMessages(u, viewer))
            .put("show_online_status", u.showOnlineStatus)
            .put("online", u.showOnlineStatus && now() - u.lastSeen < 300)
            .put("achievements", JSONArray(u.achievements))
            .put("admin_block", u.adminBlock ?: JSONObject.NULL)
            .apply {
                if (u == viewer) put("email", "${u.username}@users.artx.example").put("sign_in_method", "google")
            }

    private fun channelJson(c: Channel) = JSONObject().put("id", c.id).put("name", c.name).put("description", c.description)
            .put("about", JSONObject.NULL).put("channel_image_url_medium", JSONObject.NULL)
            .put("permission_mode", c.permissionMode ?: JSONObject.NULL)

    private fun pollJson(post: Post, viewer: User): JSONObject {
        val poll = post.poll!!
        return JSONObject().put("id", poll.id.toString()).put("question", poll.question).put("ends_at", JSONObject.NULL)
                .put("created_by", profile(post.author, viewer))
                .put("my_vote", poll.votes[viewer]?.plus(1) ?: JSONObject.NULL)
                .put("choices", JSONArray(poll.choices.mapIndexed { i, title ->
                    JSONObject().put("title", title).put("vote_count", poll.votes.values.count { it == i })
                }))
    }

    private fun postJson(post: Post, viewer: User): JSONObject = JSONObject()
            .put("id", post.id.toString())
            .put("profile", profile(post.author, viewer))
            .put("created_at", post.createdAt)
            .put("type", post.type)
            .put("title", post.title)
            .put("description", post.description ?: JSONObject.NULL)
            .put("sensitive", if (post.sensitive) 1 else 0)
            .put("disable_comments", if (post.disableComments) 1 else 0)
            .put("channel_id", post.channelId ?: JSONObject.NULL)
            .put("channel", channels.firstOrNull { it.id == post.channelId }?.let { channelJson(it) } ?: JSONObject.NULL)
            .put("collab_id", post.collabId?.toString() ?: JSONObject.NULL)
            .put("parent_id", post.parentId ?: JSONObject.NULL)
            .put("poll", post.poll?.let { pollJson(post, viewer) } ?: JSONObject.NULL)
            .put("linkify", true)
            .put("reactions", post.likes.size)
            .put("comments", post.comments.size)
            .put("loved_by_me", if (viewer in post.likes) 1 else 0)
            .apply {
                post.image?.let { image ->
                    put("image", JSONObject().put("width", image.width).put("height", image.height).put("size", image.bytes.size)
                            .put("type", image.type).put("allow_download", if (post.allowDownload) 1 else 0)
                            .put("resource_url_original", url(image)))
                    for (key in listOf("resource_url", "resource_url_large", "resource_url_medium", "resource_url_small", "resource_url_thumb")) {
                        put(key, url(image))
                    }
                }
            }

    private fun chatJson(chat: Chat, viewer: User): JSONObject = JSONObject()
            .put("id", chat.id.toString())
            .put("name", if (chat.type == "private") "@" + (chat.participants.firstOrNull { it != viewer } ?: viewer).username else chat.name)
            .put("description", chat.description ?: JSONObject.NULL)
            .put("type", chat.type)
            .put("allow_images", chat.allowImages)
            .put("icon_url", url(chat.icon))
            .put("icon_url_medium", url(chat.icon))
            .put("can_add_members", viewer in chat.moderators)
            .put("participants", JSONArray(chat.participants.map { profile(it, viewer) }))
            .put("latest", chat.messages.lastOrNull()?.let { messageJson(it, viewer) } ?: JSONObject.NULL)
            .put("muted_until", if (viewer in chat.muted) 0 else JSONObject.NULL)
            .put("created_by", chat.creator?.let { profile(it, viewer) } ?: JSONObject.NULL)

    private fun messageJson(message: Message, viewer: User): JSONObject = JSONObject()
            .put("id", message.id.toString())
            .put("type", "message")
            .put("profile", profile(message.author, viewer))
            .put("created_at", message.createdAt)
            .put("text", message.text ?: JSONObject.NULL)
            .put("image_url", url(message.image))
            .put("image_preview_url", url(message.image))
            .put("image_type", message.image?.type ?: JSONObject.NULL)
            .apply {
                message.image?.let { put("image", JSONObject().put("width", it.width).put("height", it.height).put("size", it.bytes.size).put("type", it.type)) }
            }

    private fun notificationJson(n: Notification): JSONObject = JSONObject()
            .put("subject_id", (n.post?.id ?: n.chatId ?: n.actor.id).toString())
            .put("type", n.type)
            .put("subtype", n.subtype ?: JSONObject.NULL)
            .put("created_at", n.createdAt)
            .put("username", n.actor.username ?: "")
            .put("profile_image_url", url(n.actor.profileImage).let { if (it == JSONObject.NULL) "" else it })
            .put("post_id", n.post?.id?.toString() ?: JSONObject.NULL)
            .put("resource_url", url(n.post?.image))
            .put("chat_id", n.chatId?.toString() ?: JSONObject.NULL)
            .put("message", n.message ?: JSONObject.NULL)

    companion object {
        const val PAGE_SIZE = 10
        private fun now() = System.currentTimeMillis() / 1000
    }
}
