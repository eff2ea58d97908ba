/*
 * Keeps the latest chat list in LiveData, which each load replaces.
 */
package se.velritec.artx.ui.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import se.velritec.artx.model.Chat
import se.velritec.artx.model.Community

class ChatListViewModel : ViewModel() {
    private val _chats = MutableLiveData<List<Chat>>()
    val chats: LiveData<List<Chat>> = _chats

    fun load(path: String) {
        // The callback must run on the main thread because it sets value directly.
        Community.instance.loadChats(path) { chats ->
            _chats.value = chats
        }
    }
}
