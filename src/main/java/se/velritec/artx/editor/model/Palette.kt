/*
 * Defines an immutable named palette of ARGB colors and three built-in palettes. The built-in
 * palettes have ids starting with an underscore, and each has a creation date of the epoch. Every
 * built-in entry has alpha FF, so all of them are opaque, and each default color appears in its
 * own list.
 */
package se.velritec.artx.editor.model

import java.util.Date

data class Palette(
    val id: String,
    val name: String,
    val createdDate: Date,
    val colors: IntArray,
    val defaultColor: Int,
) {
    companion object {
        /**
         * Ten colors: four greys from black to light grey, then six saturated hues.
         */
        val basic = Palette(
            "_basic",
            "Basic",
            Date(0),
            intArrayOf(
                0xFF000000.toInt(),
                0xFF444444.toInt(),
                0xFF888888.toInt(),
                0xFFCCCCCC.toInt(),
                0xFFFF0000.toInt(),
                0xFFFFFF00.toInt(),
                0xFF00FF00.toInt(),
                0xFF00FFFF.toInt(),
                0xFF0000FF.toInt(),
                0xFFFF00FF.toInt(),
            ),
            0xFF000000.toInt(),
        )

        /**
         * Twenty-two colors, built as a Long list and mapped to Int, because the literals do not
         * fit in Int.
         */
        val classic = Palette(
            "_classic",
            "Classic",
            Date(0),
            listOf(
                0xFFFFFFFF,
                0xFFE9DBC1,
                0xFFB37963,
                0xFF6C3B0A,
                0xFF82305A,
                0xFFF4C0CD,
                0xFFE6007E,
                0xFFFF0000,

                0xFFD4041D,
                0xFFFF7F00,
                0xFFFFBB00,
                0xFFF8DF5F,
                0xFF9CCD09,
                0xFF6B9C09,
                0xFF0A8451,
                0xFF33CCFF,
                0xFF3388A6,
                0xFF336699,
                0xFF663399,
                0xFF999999,
                0xFF666666,

                0xFF000000,
            ).map { it.toInt() }.toIntArray(),
            0xFF336699.toInt()
        )

        /**
         * Twenty-two background colors, listed in the same order as classic's hue families.
         */
        val classicBg = Palette(
            "_backgrounds",
            "Backgrounds",
            Date(0),
            listOf(
                0xFFFFFFFF,
                0xFFE5DCCA,
                0xFFD9B1A3,
                0xFFA7896C,
                0xFFCC74A2,
                0xFFFFD9E2,
                0xFFF174B9,
                0xFFFF4646,
                0xFFB93141,
                0xFFFFB266,
                0xFFFFF54F,
                0xFFFFF2B2,
                0xFFB8DB51,
                0xFF88D55E,
                0xFF0FBF76,
                0xFF90E3FF,
                0xFF6ABBD9,
                0xFF7D9EBE,
                0xFFA985CB,
                0xFFDCDCDC,
                0xFF999999,
                0xFF000000,
            ).map { it.toInt() }.toIntArray(),
            0xFF6ABBD9.toInt()
        )
    }
}
