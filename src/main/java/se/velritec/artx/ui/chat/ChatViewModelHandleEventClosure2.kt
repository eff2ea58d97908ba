package se.velritec.artx.ui.chat

import kotlin.Pair

import se.velritec.artx.model.ChatMessage

internal class ChatViewModelHandleEventClosure2(val message: ChatMessage) : ((Pair<String, Long>) -> Boolean) {
    override fun invoke(p1: Pair<String, Long>): Boolean =
        p1.first == message.profile.id
}
