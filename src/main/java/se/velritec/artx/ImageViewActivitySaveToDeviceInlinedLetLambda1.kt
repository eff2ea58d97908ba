package se.velritec.artx

import android.widget.Toast

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import se.velritec.artx.utils.copy

class ImageViewActivitySaveToDeviceInlinedLetLambda1(
    private val imageFile: File,
    private val activity: ImageViewActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val filename = "artwork-${System.currentTimeMillis()}.png"
        val out = activity.outputStreamForSave(filename, "image/png")
        if (out.first != null) {
            copy(imageFile.inputStream(), out.first!!)
            out.second?.let { activity.invokeMediaScanner(it) }
            GlobalScope.launch(Dispatchers.Main) {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.image_saved_as, filename),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }
}
