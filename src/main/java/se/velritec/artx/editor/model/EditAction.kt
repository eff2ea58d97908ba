package se.velritec.artx.editor.model

class EditAction(
	val artwork: Artwork,
	val actions: () -> Unit,
) : Action {
	val oldState = save(artwork)
	var newState: Artwork.State? = null
	var _sizeBytes = 0
	override val sizeBytes get() = _sizeBytes
	
	override fun execute() {
		if (newState != null)
			restore(artwork, newState!!)
		else {
			actions()
			val postState = save(artwork)
			_sizeBytes = postState.layers.filter { artwork.layers.contains(it) }.sumOf { it.sizeBytes }
			newState = postState
		}
		for (layer in artwork.layers)
			layer.image.markDirty()
	}
	
	override fun undo() {
		restore(artwork, oldState)
		for (layer in artwork.layers)
			layer.image.markDirty()
	}
}
