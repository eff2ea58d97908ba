/*
 * Filters append transformed samples to output, and finish adds none by default.
 */
package se.velritec.artx.editor.model

interface StrokeFilter {
    fun process(sample: StrokeSample, output: MutableList<StrokeSample>)
    fun reset()
    fun finish(): List<StrokeSample> = listOf()
}
