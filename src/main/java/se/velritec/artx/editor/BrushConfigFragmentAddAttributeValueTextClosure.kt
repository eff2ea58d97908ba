package se.velritec.artx.editor

internal class BrushConfigFragmentAddAttributeValueTextClosure(private val format: String) : (Float) -> String {

    override fun invoke(value: Float): String {
        // A format containing "%%" shows the value as a percentage
        return String.format(format, if (format.contains("%%")) value * 100 else value)
    }
}
