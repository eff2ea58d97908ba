package se.velritec.artx.model

import android.widget.Toast

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result

import se.velritec.artx.App
import se.velritec.artx.R

/**
 * Updates the given message in place: FAILED on error, or PUBLISHED with the server's id and image
 * fields on success.
 */
internal class PostChatMessageResponseHandler(val message: ChatMessage, val callback: (Boolean) -> Unit) :
    (Request, Response, Result<FuelJson, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        val (json, error) = result
        if (error != null) {
            // The state is set before the toast and the callback, so both see the failure.
            message.state = PublishState.FAILED

            // 403 and 429 get their own text. Every other failure shows the generic send error.
            Toast.makeText(App.ctx, when (error.response.statusCode) {
                403 -> R.string.error_forbidden
                429 -> R.string.error_too_many_request
                else -> R.string.error_send_message_failed
            }, Toast.LENGTH_LONG).show()

            callback(false)
        } else {
            // A success without a body still marks the message published, keeping its local fields
            // unchanged.
            json?.obj()?.let { messageJson ->
                message.id = messageJson.getString("id")
                message.imageUrl = optJsonUri(messageJson, "image_url")
                message.imagePreviewUrl = optJsonUri(messageJson, "image_preview_url")
                message.imageType = optJsonString(messageJson, "image_type")
                message.image = readChatMessageImageJson(messageJson)
            }
            message.state = PublishState.PUBLISHED
            callback(true)
        }
    }
}
