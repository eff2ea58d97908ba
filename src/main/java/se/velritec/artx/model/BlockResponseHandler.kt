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
 * The handler is optional. A failure still shows a short toast even when no handler was given.
 */
internal class BlockResponseHandler(private val handler: ((success: Boolean) -> Unit)?) : (Request, Response, Result<FuelJson, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        val error = result.component2()

        if (error != null) {
            Toast.makeText(App.ctx, R.string.error_block_failed, Toast.LENGTH_SHORT).show()
        }

        // Runs after the toast, with true only when no error occurred.
        handler?.invoke(if (error == null) true else false)
    }
}
