package se.velritec.artx.ui.chat

import se.velritec.artx.model.Profile

internal class ChatViewModelChannelListenerUserSubscribedClosure(val listener: ChatViewModel.ChannelListener, val profile: Profile) : Runnable {
    override fun run() {
        val presentUsers = listener.viewModel._presentUsers.value ?: return
        if (presentUsers.find { it.id == profile.id } == null)
            listener.viewModel._presentUsers.value = presentUsers.plus(profile)
    }
}
