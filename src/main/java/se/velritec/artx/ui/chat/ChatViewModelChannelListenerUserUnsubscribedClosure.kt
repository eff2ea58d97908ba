package se.velritec.artx.ui.chat

import se.velritec.artx.model.Profile

internal class ChatViewModelChannelListenerUserUnsubscribedClosure(val listener: ChatViewModel.ChannelListener, val profile: Profile) : Runnable {
    override fun run() {
        listener.viewModel._presentUsers.value = listener.viewModel._presentUsers.value?.filter { it.id != profile.id }
    }
}
