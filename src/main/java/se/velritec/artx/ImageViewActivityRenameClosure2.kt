package se.velritec.artx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import se.velritec.artx.editor.model.LocalStorage

class ImageViewActivityRenameClosure2(
    private val activity: ImageViewActivity,
    private val artworkId: Int,
    private val newName: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        LocalStorage.instance.rename(artworkId, newName)
        // The title can only be updated on the main thread
        withContext(Dispatchers.Main) {
            activity.title = newName
        }
    }
}
