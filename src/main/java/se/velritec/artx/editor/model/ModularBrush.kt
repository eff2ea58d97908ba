/*
 * Holds a brush as a list of stroke filters plus attribute names.
 */
package se.velritec.artx.editor.model

class ModularBrush {
    var filters = emptyList<StrokeFilter>()
    var primaryAttributes: List<String> = mutableListOf()
}
