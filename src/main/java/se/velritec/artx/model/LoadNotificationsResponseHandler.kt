package se.velritec.artx.model

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result

internal class LoadNotificationsResponseHandler(val callback: (List<Notification>?) -> Unit) :
    (Request, Response, Result<FuelJson, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        val (json, _) = result
        if (json != null) {
            val data = mutableListOf<Notification>()
            // Notifications come from "data" in server order. The error half of the result is
            // ignored, and only a missing body gives null.
            val jsonItems = json.obj().getJSONArray("data")
            for (i in 0 until jsonItems.length()) {
                data.add(readNotificationJson(jsonItems.getJSONObject(i)))
            }
            callback(data)
        } else {
            callback(null)
        }
    }
}
