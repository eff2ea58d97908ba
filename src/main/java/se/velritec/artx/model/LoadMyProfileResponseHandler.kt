package se.velritec.artx.model

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result

import se.velritec.artx.App

internal class LoadMyProfileResponseHandler(val handler: (Profile?, Boolean) -> Unit) :
    (Request, Response, Result<FuelJson, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        val (json, _) = result
        if (json != null) {
            val data = json.obj().getJSONObject("data")
            // Cached before the handler runs. The version entry is stored as the string "21", not
            // as an int.
            App.prefs.edit()
                .putString("cached_profile_json", data.toString())
                .putString("cached_profile_json_version", 21.toString())
                .apply()

            // false here because a profile was found.
            handler(readProfileJson(data), false)
        } else {
            // true tells the caller that no profile exists yet
            handler(null, response.statusCode == 404)
        }
    }
}
