package se.velritec.artx.model

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result
import java.util.Date

internal class LoadCommentsResponseHandler(private val callback: ((PagedItems<Comment>?) -> Unit)) :
        (Request, Response, Result<FuelJson, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        val json = result.component1()

        if (json != null) {
            val comments = ArrayList<Comment>()
            val jsonObj = json.obj()
            // Comments sit under "data". A missing key or field throws JSONException instead of
            // skipping the item, so no callback runs.
            val jsonComments = jsonObj.getJSONArray("data")
            val n = jsonComments.length()

            for (i in 0 until n) {
                val jsonComment = jsonComments.getJSONObject(i)
                val id = jsonComment.getString("id")
                val jsonProfile = jsonComment.getJSONObject("profile")
                val profile = readProfileJson(jsonProfile)
                val text = jsonComment.getString("text")
                // created_at is in Unix seconds and Date takes milliseconds, so 1500000000 becomes
                // 1500000000000.
                val createdAt = Date(jsonComment.getLong("created_at") * 1000)
                comments.add(Comment(id, profile, text, createdAt))
            }

            // Only the items go into PagedItems. No paging link is read here.
            callback(PagedItems(comments))
        } else {
            callback(null)
        }
    }
}
