package se.velritec.artx.editor.model

import android.graphics.Color
import androidx.annotation.ColorInt
import java.util.Date

class Artwork(
    val width: Int,
    val height: Int
) {
    var meta: Meta = Meta(
        -1,
        "Artwork",
        Date(),
        Date()
    )

    @ColorInt
    var bgColor: Int = Color.WHITE
    val layers = mutableListOf<Layer>()
    var selectedIndex: Int = -1
        set(value) {
            field = value
        }

    var saveTime: Long = 0
    var actionCount = 0
    var actionIndex = 0

    fun nextLayerId(): Int {
        return (layers.maxByOrNull { it.id }?.id ?: 0) + 1
    }

    data class Meta(
        val id: Int,
        val name: String,
        val createdDate: Date,
        val modifiedDate: Date,
        val collabId: String? = null,
        val parentId: String? = null
    )

    data class State(
        internal val layers: List<Layer>,
        internal val selectedIndex: Int,
        @ColorInt internal val bgColor: Int
    )
}
