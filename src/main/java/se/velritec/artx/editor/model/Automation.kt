/*
 * Drives one attribute from another: apply stores transform(controller.data) into attribute.data.
 */
package se.velritec.artx.editor.model

class Automation<T>(
    val attribute: Attribute<T>,
    val controller: Attribute<T>,
    val transform: (T) -> T
) {
    fun apply() {
        attribute.data = transform(controller.data)
    }
}
