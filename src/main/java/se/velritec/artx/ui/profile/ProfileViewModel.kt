/*
 * Holds one user's profile, fetched by username through Community, as observable state for the UI.
 * Reading profile first creates the backing LiveData, which starts the load. Follow and unfollow
 * flip the followed flag before the request and refetch the profile on success.
 */
package se.velritec.artx.ui.profile

import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import se.velritec.artx.App
import se.velritec.artx.R
import se.velritec.artx.model.Community
import se.velritec.artx.model.Profile

class ProfileViewModel(private val username: String?) : ViewModel() {

    /**
     * Until the load callback assigns a value, observers see null.
     */
    private val profileData: MutableLiveData<Profile> by lazy {
        MutableLiveData<Profile>().apply {
            loadProfile()
        }
    }

    val profile: LiveData<Profile> get() = profileData

    fun loadProfile() {
        Community.instance.loadProfile(username) {
            this.profileData.value = it
        }
    }

    // Updates the state optimistically and reverts it if the request fails
    fun follow(userId: String) {
        // With no profile loaded yet this is a no-op, yet the request below is still sent.
        this.profileData.value?.followed = true
        // Mutating the field alone notifies no observer; reassigning the same object through
        // setValue does.
        this.profileData.value = this.profileData.value
        Community.instance.follow(userId) {
            // A false result means the request failed.
            if (!it) {
                this.profileData.value?.followed = false
                this.profileData.value = this.profileData.value
                Toast.makeText(App.ctx, R.string.error_follow_failed, Toast.LENGTH_LONG).show()
            } else loadProfile()
        }
    }

    // Updates the state optimistically and reverts it if the request fails
    fun unfollow(userId: String) {
        this.profileData.value?.followed = false
        this.profileData.value = this.profileData.value
        Community.instance.unfollow(userId) {
            if (!it) {
                this.profileData.value?.followed = true
                this.profileData.value = this.profileData.value
                Toast.makeText(App.ctx, R.string.error_unfollow_failed, Toast.LENGTH_LONG).show()
            } else loadProfile()
        }
    }
}
