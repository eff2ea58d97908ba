package se.velritec.artx.model

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result
import se.velritec.artx.App
import se.velritec.artx.R

internal class CreateProfileResponseHandler(private val handler: (ApiResponse, String?) -> Unit) :
        (Request, Response, Result<FuelJson, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        // TODO: Hard-coded values
        if (response.statusCode == 409) {
            // A 409 conflict is shown as the username-taken message, and no id is passed.
            handler(ApiResponse(response, App.ctx.getString(R.string.error_profile_username_taken)), null)
            return
        }

        // Any other status goes to ApiResponse as it is. The id is null only when there is no JSON
        // body.
        handler(ApiResponse(response), result.component1()?.obj()?.optString("id"))
    }
}
