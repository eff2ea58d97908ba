/*
 * Reads "translation" and "detected_language" from a JSON object response and passes both to
 * handler. When the request failed, the value is null, so both arguments are null.
 */
package se.velritec.artx.model

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result

internal class TranslateResponseHandler(private val handler: (translation: String?, detectedLanguage: String?) -> Unit) :
    (Request, Response, Result<FuelJson, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        val json = result.component1()?.obj()
        // Each field is read on its own through optJsonString, so one can be null while the other
        // is set.
        handler(json?.let { optJsonString(it, "translation") }, json?.let { optJsonString(it, "detected_language") })
    }
}
