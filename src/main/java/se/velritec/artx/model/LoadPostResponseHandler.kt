package se.velritec.artx.model

import android.widget.Toast

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result

import se.velritec.artx.App
import se.velritec.artx.R

internal class LoadPostResponseHandler(
    private val handler: ((Post?) -> Unit)?) : (Request, Response, Result<FuelJson, FuelError>) -> Unit
{
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        val (json, error) = result
        if (error != null) {
            Toast.makeText(App.ctx, R.string.error_load_post_failed, Toast.LENGTH_SHORT).show()
            handler?.invoke(null)
        }

        // Runs only when a JSON object came back. On failure nothing here runs, so the handler is
        // not called a second time from this block.
        json?.obj()?.let { data ->
            //parse the post node same way as if it was a full list item
            val post = readPostJson(data.getJSONObject("post"))

            //this data is sent outside of the post object, but we need it in the Post class
            post.myReactions = if (data["loved_by_me"] as Boolean) { listOf("love") } else { listOf() }
            // These casts throw if love_count or comment_count is missing or is not an Int, and
            // then the handler is skipped.
            post.reactionCount = data["love_count"] as Int
            post.commentCount = data["comment_count"] as Int
            // optBoolean gives false when linkify is absent.
            post.linkify = data.optBoolean("linkify")

            handler?.invoke(post)
        }
    }
}
