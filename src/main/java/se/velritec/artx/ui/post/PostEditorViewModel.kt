/*
 * Backs a post editor: it loads channels, and for an existing post the post itself, into LiveData,
 * then publishes through addPost or updatePost and tracks the result as a PublishState with an
 * error message.
 */
package se.velritec.artx.ui.post

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.velritec.artx.App
import se.velritec.artx.R
import se.velritec.artx.model.ApiResponse
import se.velritec.artx.model.Channel
import se.velritec.artx.model.Community
import se.velritec.artx.model.Post
import se.velritec.artx.model.PublishState

class PostEditorViewModel : ViewModel() {

  internal val _channels by lazy { MutableLiveData<List<Channel>>() }
  internal val _post by lazy { MutableLiveData<Post>() }
  private val _status = MutableLiveData(PublishState.UNPUBLISHED)
  internal val _errorMessage = MutableLiveData<String>()
  internal val _isLoading = MutableLiveData(true)

  val status: LiveData<PublishState>
    get() = _status
  val errorMessage: LiveData<String>
    get() = _errorMessage
  val channels: LiveData<List<Channel>>
    get() = _channels
  val post: LiveData<Post>
    get() = _post
  val isLoading: LiveData<Boolean>
    get() = _isLoading

  /**
   * Used for a new post; if channels fail to load, the list is still set to empty so observers get
   * a value.
   */
  fun load() {
    Community.instance.loadChannels {
      if (it != null) {
        _channels.value = it
      } else {
        _errorMessage.value = App.ctx.getString(R.string.error_load_channels_failed)
        _channels.value = listOf()
      }
      _isLoading.value = false
    }
  }

  /**
   * The post is fetched only after the channels load, so isLoading turns false once both finish,
   * or right away when the channels fail.
   */
  fun load(postId: String) {
    Community.instance.loadChannels {
      if (it != null) {
        _channels.value = it
        Community.instance.loadPost(postId) { p ->
          if (p != null) _post.value = p
          else _errorMessage.value = App.ctx.getString(R.string.error_load_post_failed)
          _isLoading.value = false
        }
      } else {
        _errorMessage.value = App.ctx.getString(R.string.error_load_channels_failed)
        _isLoading.value = false
      }
    }
  }

  fun upload(post: Post) {
    // postValue lets these be called off the main thread; the status goes PENDING, then PUBLISHED
    // or FAILED through uploadCallback.
    _status.postValue(PublishState.PENDING)
    _errorMessage.postValue("")
    Community.instance.addPost(post, uploadCallback)
  }

  fun update(post: Post) {
    _status.postValue(PublishState.PENDING)
    _errorMessage.postValue("")
    Community.instance.updatePost(post, uploadCallback)
  }

  /**
   * Shared by add and update; a failure without a server message falls back to a generic string.
   */
  private val uploadCallback: (ApiResponse) -> Unit = {
    if (it.isSuccess) {
      _status.postValue(PublishState.PUBLISHED)
      _errorMessage.postValue("")
    } else {
      _status.postValue(PublishState.FAILED)
      _errorMessage.postValue(it.errorMessage ?: App.ctx.getString(R.string.error_failed))
    }
  }
}
