/*
 * Names the two stamp compositing choices a Brush can select.
 */
package se.velritec.artx.editor.model

enum class BlendMode {
    NORMAL, ADD
}
