package se.velritec.artx.model

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result

internal class LoadMatchingTagsResponseHandler(private val callback: ((List<Hashtag>?) -> Unit)) :
    (Request, Response, Result<FuelJson, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        val json = result.component1()

        if (json != null) {
            val tags = ArrayList<Hashtag>()
            val jsonObj = json.obj()
            // Tags are read from "data" in server order. A malformed item throws, and the callback
            // is then never reached.
            val jsonTags = jsonObj.getJSONArray("data")
            val n = jsonTags.length()

            for (i in 0 until n) {
                val jsonTag = jsonTags.getJSONObject(i)
                val tag = readHashtagJson(jsonTag)
                tags.add(tag)
            }

            callback(tags)
        } else {
            // Null signals a failed request. An empty list means there were no matches.
            callback(null)
        }
    }
}
