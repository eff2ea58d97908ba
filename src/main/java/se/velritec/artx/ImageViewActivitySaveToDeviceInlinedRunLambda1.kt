package se.velritec.artx

import android.view.View
import android.widget.Toast

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.isSuccessful
import com.github.kittinunf.result.Result

import java.io.File
import java.io.OutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ImageViewActivitySaveToDeviceInlinedRunLambda1(
    private val activity: ImageViewActivity,
    private val output: Pair<OutputStream?, File?>,
    private val title: String,
    private val toastContext: ImageViewActivity
) : (Request, Response, Result<ByteArray, FuelError>) -> Unit {

    override fun invoke(
        request: Request,
        response: Response,
        result: Result<ByteArray, FuelError>
    ) {
        if (output.second != null) {
            GlobalScope.launch(Dispatchers.IO) {
                activity.invokeMediaScanner(output.second!!)
            }
        }
        activity.binding.progress.visibility = View.GONE
        if (response.isSuccessful) {
            Toast.makeText(
                toastContext,
                activity.getString(
                    R.string.image_saved_as,
                    title
                ),
                Toast.LENGTH_LONG
            ).show()
        } else {
            Toast.makeText(toastContext, R.string.error_save_image_failed, Toast.LENGTH_LONG)
                .show()
        }
    }
}
