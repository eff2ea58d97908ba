package se.velritec.artx.editor

import se.velritec.artx.editor.model.Model

/** What a merge-down menu item works on: the editor's model. */
interface MergeLayerHandler {
    val model: Model
}
