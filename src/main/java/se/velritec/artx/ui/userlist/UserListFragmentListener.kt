/*
 * Callback through which UserListFragment reports the profile a user tapped.
 */
package se.velritec.artx.ui.userlist

import se.velritec.artx.model.Profile

interface UserListFragmentListener {

    fun onUserSelected(profile: Profile)

}
