package se.velritec.artx.editor.model

internal class LocalStorageLoadArtClosure3(
    private val storage: LocalStorage,
    private val id: Int,
    private val result: (Artwork?) -> Unit
) : Runnable {

    override fun run() {
        val artwork = storage.loadArt(id)
        storage.handler.post { result(artwork) }
    }
}
