/*
 * Reports whether removing a chat message succeeded by passing callback true only when the Result
 * holds no FuelError. The returned JSON is never read.
 */
package se.velritec.artx.model

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result

internal class RemoveChatMessageResponseHandler(val callback: (Boolean) -> Unit) :
    (Request, Response, Result<FuelJson, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        // Destructuring skips the value, so any error decides the outcome.
        val (_, error) = result
        callback(error == null)
    }
}
