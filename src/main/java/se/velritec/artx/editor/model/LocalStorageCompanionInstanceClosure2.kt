package se.velritec.artx.editor.model

internal object LocalStorageCompanionInstanceClosure2 : () -> LocalStorage {
    override fun invoke(): LocalStorage = LocalStorage.Holder.INSTANCE
}
