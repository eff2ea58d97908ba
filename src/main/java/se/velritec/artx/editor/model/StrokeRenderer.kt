/*
 * Drawing target for sample stamps that reset clears.
 */
package se.velritec.artx.editor.model

interface StrokeRenderer {
    fun reset()
    fun stamp(sample: StrokeSample)
}
