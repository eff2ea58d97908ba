package se.velritec.artx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import se.velritec.artx.editor.model.ArtworkDeleted
import se.velritec.artx.editor.model.LocalStorage

class ImageViewActivityDeleteClosure2(
    private val activity: ImageViewActivity,
    private val artworkId: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        LocalStorage.instance.deleteArt(artworkId)
        // Closing the activity and notifying listeners must happen on the main thread
        withContext(Dispatchers.Main) {
            activity.finish()
            LocalStorage.instance.broadcast(ArtworkDeleted(artworkId))
        }
    }
}
