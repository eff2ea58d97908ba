package se.velritec.artx.ui.chat

import android.widget.Toast

import se.velritec.artx.App
import se.velritec.artx.R

internal object ChatViewModelChannelListenerOnAuthenticationFailureClosure : Runnable {
    override fun run() {
        Toast.makeText(App.ctx, R.string.error_chat_auth_failed, Toast.LENGTH_SHORT).show()
    }
}
