package se.velritec.artx.editor.model

internal class LocalStorageCreateArtClosure(
    private val storage: LocalStorage,
    private val width: Int,
    private val height: Int,
    private val result: (Artwork?) -> Unit
) : Runnable {

    override fun run() {
        val artwork = storage.createArt(width, height)
        storage.handler.post { result(artwork) }
    }
}
