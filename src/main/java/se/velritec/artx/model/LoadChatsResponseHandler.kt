package se.velritec.artx.model

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result

internal class LoadChatsResponseHandler(private val callback: ((List<Chat>?) -> Unit)) : (Request, Response, Result<FuelJson, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        val list = ArrayList<Chat>()
        val json = result.component1()

        if (json != null) {
            // Chats arrive as a bare top-level array, and their order is kept.
            val jsonChats = json.array()
            val n = jsonChats.length()

            for (i in 0 until n) {
                val jsonChat = jsonChats.getJSONObject(i)
                val chat = readChatJson(jsonChat)
                list.add(chat)
            }

            callback(list)
        } else {
            // Null means the request failed. An empty list means the server returned no chats.
            callback(null)
        }
    }
}
