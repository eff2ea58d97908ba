/*
 * Resolves a theme attribute, following references, and returns its raw data.
 */
package se.velritec.artx.editor.model

import android.content.Context
import android.util.TypedValue

fun Context.getThemeColor( attribute: Int ): Int {
    val value = TypedValue()
    theme.resolveAttribute( attribute, value, true )
    return value.data
}
