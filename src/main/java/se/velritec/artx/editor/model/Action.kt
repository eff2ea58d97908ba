package se.velritec.artx.editor.model

interface Action {
    fun execute()
    fun undo()
    fun getSizeBytes(): Int
}
