package se.velritec.artx.ui.chat

import com.pusher.client.channel.User

import org.json.JSONObject

import se.velritec.artx.model.readProfileJson

internal class ChatViewModelChannelListenerOnUsersInformationReceivedClosure(val listener: ChatViewModel.ChannelListener, val users: Set<User>?) : Runnable {
    override fun run() {
        listener.viewModel._presentUsers.value = users?.map {
            readProfileJson(JSONObject(it.info))
        }
    }
}
