/*
 * Holds the latest profile and hashtag matches for a search query as LiveData that the UI can
 * observe. Each load call asks Community.instance for matches and publishes the callback's result.
 */
package se.velritec.artx.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import se.velritec.artx.model.Community
import se.velritec.artx.model.Hashtag
import se.velritec.artx.model.Profile

class SearchViewModel : ViewModel() {

    private val usersData: MutableLiveData<List<Profile>> by lazy {
        MutableLiveData<List<Profile>>()
    }

    private val tagsData: MutableLiveData<List<Hashtag>> by lazy {
        MutableLiveData<List<Hashtag>>()
    }

    val users: LiveData<List<Profile>>
        get() = usersData

    val tags: LiveData<List<Hashtag>>
        get() = tagsData

    /**
     * Each call replaces the previous user result, and a null result is published as an empty
     * list.
     */
    fun loadUsers(input: CharSequence) {
        Community.instance.loadMatchingUsers(input) {
            usersData.value = it ?: emptyList()
        }
    }

    fun loadTags(input: CharSequence) {
        Community.instance.loadMatchingTags(input) {
            tagsData.value = it ?: emptyList()
        }
    }

}
