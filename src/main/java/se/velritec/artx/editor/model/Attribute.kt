/*
 * Named mutable value with an observer list; assigning data does not notify observers.
 */
package se.velritec.artx.editor.model

class Attribute<T>(val id: String, initData: T) {
    var data: T = initData

    val observers = ArrayList<Observer<T>>()

    interface Observer<T> {
        fun valueChanged(attribute: Attribute<T>)
    }
}
