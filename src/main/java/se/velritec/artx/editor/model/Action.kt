/*
 * Undoable editor operation: execute applies it, undo reverts it, and sizeBytes reports its size.
 */
package se.velritec.artx.editor.model

interface Action {
    fun execute()
    fun undo()
    val sizeBytes: Int
}
