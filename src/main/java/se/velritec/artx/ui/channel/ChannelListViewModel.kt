/*
 * Holds the channel list for the fragment and fetches it through Community. The first read of
 * channels creates the LiveData and starts a load. Later loads come from calls to load, such as a
 * swipe refresh.
 */
package se.velritec.artx.ui.channel

import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.velritec.artx.App
import se.velritec.artx.R
import se.velritec.artx.model.Channel
import se.velritec.artx.model.Community

class ChannelListViewModel : ViewModel() {

    private val _channels: MutableLiveData<List<Channel>> by lazy {
        MutableLiveData<List<Channel>>().also {
            load()
        }
    }
    val channels: LiveData<List<Channel>>
        get() = _channels

    /**
     * A null result counts as failure: a toast is shown and an empty list is posted, so observers
     * still get a value and can stop their refresh indicator.
     */
    fun load() {
        Community.instance.loadChannels { channels ->
            if (channels != null) {
                _channels.value = channels
            } else {
                Toast.makeText(App.ctx, R.string.error_load_channels_failed, Toast.LENGTH_SHORT).show()
                _channels.value = listOf()
            }
        }
    }
}
