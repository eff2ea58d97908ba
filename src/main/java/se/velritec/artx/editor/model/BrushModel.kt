/*
 * Holds brush settings: a 100x100 ARGB mark bitmap, spacing 0.2, and primary attribute names.
 */
package se.velritec.artx.editor.model

import android.graphics.Bitmap

class BrushModel {
    var bitmap: Bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
    var mark = Attribute("mark", bitmap)
    var spacing = Attribute("spacing", 0.2f)

    var primaryAttributes: List<String> =
        ArrayList<String>()

}
