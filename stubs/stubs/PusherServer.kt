// Stand-in for Pusher (the hosted realtime service that the chat room uses): a small WebSocket server over TLS
// that speaks the part of the Pusher protocol that pusher-java-client uses. Not the real service.
package stubs

import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLContext
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.DefaultSSLWebSocketServerFactory
import org.java_websocket.server.WebSocketServer
import org.json.JSONArray
import org.json.JSONObject

class PusherServer(sslContext: SSLContext, val key: String = "stub-key", private val secret: String = "stub-secret") {
    private class Member(val socket: WebSocket, val userId: String, val userInfo: JSONObject)

    private val nextSocket = AtomicInteger(1)
    private val socketIds = ConcurrentHashMap<WebSocket, String>()
    private val channels = ConcurrentHashMap<String, MutableList<Member>>()
    private val started = CountDownLatch(1)

    private val server = object : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
        override fun onStart() = started.countDown()

        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
            val socketId = "${nextSocket.getAndIncrement()}.${System.nanoTime() % 100000}"
            socketIds[conn] = socketId
            send(conn, "pusher:connection_established", null,
                    JSONObject().put("socket_id", socketId).put("activity_timeout", 120).toString())
        }

        override fun onMessage(conn: WebSocket, message: String) = handle(conn, JSONObject(message))

        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
            socketIds.remove(conn)
            for (channel in channels.keys) unsubscribe(conn, channel)
        }

        override fun onError(conn: WebSocket?, ex: Exception) {}
    }.apply {
        setWebSocketFactory(DefaultSSLWebSocketServerFactory(sslContext))
        isReuseAddr = true
    }

    val port: Int get() = server.port

    fun start() {
        server.start()
        started.await()
    }

    fun stop() = server.stop(1000)

    /** The auth that a presence subscription must carry, as Pusher's server libraries sign it. */
    fun sign(socketId: String, channel: String, channelData: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        val signature = mac.doFinal("$socketId:$channel:$channelData".toByteArray()).joinToString("") { "%02x".format(it) }
        return "$key:$signature"
    }

    /** Sends a server event to every member of the channel except the socket that caused it. */
    fun broadcast(channel: String, event: String, data: String, exceptSocketId: String? = null) {
        for (member in members(channel)) {
            if (socketIds[member.socket] != exceptSocketId) send(member.socket, event, channel, data)
        }
    }

    private fun members(channel: String): List<Member> = channels[channel]?.let { synchronized(it) { it.toList() } } ?: emptyList()

    private fun handle(conn: WebSocket, msg: JSONObject) {
        val event = msg.getString("event")
        when {
            event == "pusher:ping" -> send(conn, "pusher:pong", null, "{}")
            event == "pusher:subscribe" -> subscribe(conn, msg.getJSONObject("data"))
            event == "pusher:unsubscribe" -> unsubscribe(conn, msg.getJSONObject("data").getString("channel"))
            event.startsWith("client-") -> {
                val channel = msg.getString("channel")
                val sender = members(channel).firstOrNull { it.socket == conn } ?: return
                for (member in members(channel)) {
                    if (member.socket != conn) {
                        member.socket.send(JSONObject().put("event", event).put("channel", channel)
                                .put("data", msg.get("data").toString()).put("user_id", sender.userId).toString())
                    }
                }
            }
        }
    }

    private fun subscribe(conn: WebSocket, data: JSONObject) {
        val channel = data.getString("channel")
        val channelData = data.optString("channel_data", "")
        // Every subscription must carry an auth that matches sign over the socket id, channel and
        // channel_data, and channel_data is then read as a presence member. Pusher itself lets
        // public channels subscribe without auth and signs private ones over the socket id and
        // channel only.
        if (data.optString("auth") != sign(socketIds[conn] ?: "", channel, channelData)) {
            send(conn, "pusher:error", null, JSONObject().put("code", 4009).put("message", "Invalid signature").toString())
            return
        }
        val user = JSONObject(channelData)
        val member = Member(conn, user.get("user_id").toString(), user.optJSONObject("user_info") ?: JSONObject())
        val list = channels.getOrPut(channel) { mutableListOf() }
        synchronized(list) { list.add(member) }

        val others = members(channel).filter { it.socket != conn }
        // Each new socket is announced to the others even when its user_id is already in the
        // channel. Pusher announces a user only on their first connection.
        for (other in others) {
            send(other.socket, "pusher_internal:member_added", channel,
                    JSONObject().put("user_id", member.userId).put("user_info", member.userInfo).toString())
        }
        val hash = JSONObject()
        val ids = JSONArray()
        for (m in members(channel).distinctBy { it.userId }) {
            ids.put(m.userId)
            hash.put(m.userId, m.userInfo)
        }
        send(conn, "pusher_internal:subscription_succeeded", channel,
                JSONObject().put("presence", JSONObject().put("ids", ids).put("hash", hash).put("count", ids.length())).toString())
    }

    private fun unsubscribe(conn: WebSocket, channel: String) {
        val list = channels[channel] ?: return
        val gone = synchronized(list) { list.filter { it.socket == conn }.also { list.removeAll(it) } }
        for (member in gone) {
            if (members(channel).none { it.userId == member.userId }) {
                broadcast(channel, "pusher_internal:member_removed", JSONObject().put("user_id", member.userId).toString())
            }
        }
    }

    private fun send(conn: WebSocket, event: String, channel: String?, data: String) {
        val msg = JSONObject().put("event", event).put("data", data)
        channel?.let { msg.put("channel", it) }
        if (conn.isOpen) conn.send(msg.toString())
    }
}
