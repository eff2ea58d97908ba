package se.velritec.artx.model

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result

internal class LoadChatMessagesResponseHandler(private val callback: ((List<ChatMessage>?) -> Unit)) :
    (Request, Response, Result<FuelJson, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        val list = ArrayList<ChatMessage>()
        val json = result.component1()

        if (json != null) {
            // The body is a bare top-level array, not wrapped in a data object. Messages keep the
            // server's order.
            val jsonMessages = json.array()
            val n = jsonMessages.length()

            for (i in 0 until n) {
                val jsonChatMessage = jsonMessages.getJSONObject(i)
                val chatMessage = readChatMessageJson(jsonChatMessage)
                list.add(chatMessage)
            }

            // An empty array gives an empty list, while a failed request gives null, so callers
            // can tell the two apart.
            callback(list)
        } else {
            callback(null)
        }
    }
}
