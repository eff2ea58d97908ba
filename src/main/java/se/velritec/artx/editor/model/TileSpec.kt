package se.velritec.artx.editor.model

/** A tile of a layer image, by its column and row; [id] names its file. */
data class TileSpec(val column: Int, val row: Int) {
    val id: String get() = "${column}_$row"
}
