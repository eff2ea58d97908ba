package se.velritec.artx.model

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result

internal class LoadFeedResponseHandler(private val handler: (feed: Feed?) -> Unit) :
    (Request, Response, Result<FuelJson, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        val json = result.component1()

        if (json != null) {
            val posts = ArrayList<Post>()
            // Posts are nested under data.posts. The next-page link sits at the top level beside
            // data, not inside it.
            val jsonPosts = json.obj().getJSONObject("data").getJSONArray("posts")
            val n = jsonPosts.length()

            for (i in 0 until n) {
                val jsonPost = jsonPosts.getJSONObject(i)
                // Any post that fails to parse throws, and the handler is then not called at all.
                val post = readPostJson(jsonPost)
                posts.add(post)
            }

            val nextPageLink = optJsonString(json.obj(), "next")

            handler(Feed(posts, nextPageLink))
        } else {
            handler(null)
        }
    }
}
