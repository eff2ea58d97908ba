/*
 * Holds the artwork being edited as observable state, filled from a new blank canvas, a stored
 * artwork by id, or an image fetched from a URI. Each path publishes a Model wrapping the artwork,
 * or null when none could be made.
 */
package se.velritec.artx.editor

import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.isSuccessful
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import se.velritec.artx.App
import se.velritec.artx.R
import se.velritec.artx.editor.model.LocalStorage
import se.velritec.artx.editor.model.Model
import java.io.File
import java.io.FileOutputStream

class EditorViewModel : ViewModel() {
    private val _model = MutableLiveData<Model?>()
    val model: LiveData<Model?> get() = _model

    fun createArt(width: Int, height: Int) {
        LocalStorage.instance.createArt(width, height) { artwork ->
            artwork?.also {
                // A new artwork starts with index 0 selected; a null artwork skips this and null
                // is published.
                it.selectedIndex = 0
            }
            _model.value = artwork?.let { Model(it) }
        }
    }

    fun loadArt(id: Int) {
        LocalStorage.instance.loadArt(id) { artwork ->
            _model.value = artwork?.let { Model(it) }
        }
    }

    /**
     * Downloads the image into a temp file and creates an artwork from it.
     */
    fun loadImage(uri: Uri, collabId: String? = null, parentId: String? = null) {
        val tmpFile = File.createTempFile("image-download-", "")
        val outStream = FileOutputStream(tmpFile)
        // The body streams into the temp file through outStream; the paired input-stream supplier
        // throws, so only writing is used.
        Fuel.download(uri.toString())
            .streamDestination { _, _ -> Pair(outStream) { throw IllegalStateException("Not supported") } }
            .response { _, response, _ ->
                if (response.isSuccessful) {
                    // Decoding and saving run on an IO coroutine, so model is updated with
                    // postValue rather than value.
                    CoroutineScope(Dispatchers.IO).launch {
                        // inMutable asks for a bitmap whose pixels can be modified; if decoding
                        // returns null, null is posted.
                        val options = BitmapFactory.Options().apply { inMutable = true }
                        BitmapFactory.decodeFile(tmpFile.absolutePath, options)?.let { bitmap ->
                            val artwork = LocalStorage.instance.createArt(bitmap)
                            artwork.selectedIndex = 0
                            // A non-null collabId names the artwork Collab, otherwise Image; both
                            // ids are stored as given, null included.
                            artwork.meta = artwork.meta.copy(
                                name = if (collabId != null) "Collab" else "Image",
                                collabId = collabId,
                                parentId = parentId
                            )
                            LocalStorage.instance.save(artwork)
                            _model.postValue(Model(artwork))
                        } ?: _model.postValue(null)
                        // The temp file is removed whether or not decoding succeeded.
                        tmpFile.delete()
                    }
                } else {
                    // On a failed response the stream is closed and the file deleted before null
                    // is posted and an error toast shown.
                    outStream.close()
                    tmpFile.delete()
                    _model.postValue(null)
                    Toast.makeText(App.ctx, R.string.error_save_image_failed, Toast.LENGTH_LONG)
                        .show()
                }
            }
    }
}
