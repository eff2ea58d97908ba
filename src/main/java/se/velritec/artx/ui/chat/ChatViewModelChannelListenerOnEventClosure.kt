package se.velritec.artx.ui.chat

import com.pusher.client.channel.PusherEvent

internal class ChatViewModelChannelListenerOnEventClosure(val listener: ChatViewModel.ChannelListener, val event: PusherEvent?) : Runnable {
    override fun run() {
        event?.let { listener.viewModel.handleEvent(it) }
    }
}
