package se.velritec.artx.ui.search

import se.velritec.artx.model.Hashtag
import se.velritec.artx.model.Profile

/*
Listener to delegate handling of a selected user or hashtag to a listening component.
 */
interface SearchFragmentListener {
    fun onUserSelected(profile: Profile)
    fun onTagSelected(tag: Hashtag)
}
