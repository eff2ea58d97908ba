/*
 * Keeps an undo stack and a redo stack of actions for one artwork and notifies observers after
 * each change. execute runs a new action and pushes it. undo and redo move the newest action
 * between the two stacks, calling undo or execute on it. Transactions from start only set and
 * clear a pending flag and notify observers; commit also passes the transaction as the
 * notification argument.
 */
package se.velritec.artx.editor.model

import java.util.Observable

class ActionHistory(
    val artwork: Artwork,
) : Observable() {
    private val actions: MutableList<Action> = mutableListOf()
    private val undoActions: MutableList<Action> = mutableListOf()
    private var transactionPending: Boolean = false

    /**
     * The index counts applied actions, and the size adds the undone ones; e.g. 3 applied and 2
     * undone give index 3 and size 5.
     */
    fun getIndex(): Int = actions.size
    fun getSize(): Int = actions.size + undoActions.size

    fun execute(action: Action) {
        // A new action discards all redo history.
        undoActions.clear()
        actions.add(action)
        action.execute()
        setChanged()
        notifyObservers()
    }

    fun executeEdit(edit: () -> Unit) {
        execute(EditAction(artwork, edit))
    }

    val canUndo: Boolean get() = !actions.isEmpty()
    val canRedo: Boolean get() = !undoActions.isEmpty()

    fun undo() {
        check(canUndo) { "Undo stack empty" }
        val action = actions.removeAt(actions.size - 1)
        action.undo()
        undoActions.add(action)
        notifyChanged()
    }

    fun redo() {
        check(canRedo) { "Redo stack empty" }
        val action = undoActions.removeAt(undoActions.size - 1)
        action.execute()
        actions.add(action)
        notifyChanged()
    }

    fun start(): Transaction {
        transactionPending = true
        return Transaction()
    }

    fun notifyChanged() {
        setChanged()
        notifyObservers()
    }

    inner class Transaction {
        fun commit() {
            transactionPending = false
            setChanged()
            notifyObservers(this)
        }

        fun cancel() {
            transactionPending = false
            setChanged()
            notifyObservers()
        }
    }
}
