/*
 * Holds the community's notification list as read-only LiveData, filled by a load that starts when
 * the view model is created.
 */
package se.velritec.artx.ui.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.velritec.artx.model.Community
import se.velritec.artx.model.Notification

class NotificationsViewModel : ViewModel() {

  private val _notifications = MutableLiveData<List<Notification>>().apply { load() }

  val notifications: LiveData<List<Notification>> = _notifications

  /**
   * Each call replaces the whole list with whatever the callback delivers.
   */
  fun load() {
    Community.instance.loadNotifications { _notifications.value = it }
  }
}
