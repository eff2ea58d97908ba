/*
 * Keeps the profiles fetched for a path in LiveData, publishing each result from
 * Community.instance.loadUsers and turning a null result into an empty list.
 */
package se.velritec.artx.ui.userlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import se.velritec.artx.model.Community
import se.velritec.artx.model.Profile

class UserListViewModel : ViewModel() {

    private val usersData: MutableLiveData<List<Profile>> by lazy {
        MutableLiveData<List<Profile>>()
    }

    val users: LiveData<List<Profile>>
        get() = usersData

    fun loadUsers(path: String) {
        Community.instance.loadUsers(path) {
            usersData.value = it ?: emptyList()
        }
    }

}
