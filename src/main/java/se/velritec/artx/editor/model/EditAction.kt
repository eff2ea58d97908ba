/*
 * Undoable edit that snapshots the artwork when constructed, runs its actions on the first execute
 * and stores the resulting state. Later executes restore that state, and undo restores the first
 * snapshot.
 */
package se.velritec.artx.editor.model

class EditAction(
	val artwork: Artwork,
	val actions: () -> Unit,
) : Action {
	val oldState = artwork.save()
	var newState: Artwork.State? = null
	var _sizeBytes = 0
	override val sizeBytes get() = _sizeBytes
	
	override fun execute() {
		if (newState != null)
			artwork.restore(newState!!)
		else {
			actions()
			val postState = artwork.save()
			// Only layers in the saved state that are still in the artwork count toward the size.
			_sizeBytes = postState.layers.filter { artwork.layers.contains(it) }.sumOf { it.sizeBytes }
			newState = postState
		}
		for (layer in artwork.layers)
			layer.image.markDirty()
	}
	
	override fun undo() {
		artwork.restore(oldState)
		for (layer in artwork.layers)
			layer.image.markDirty()
	}
}
