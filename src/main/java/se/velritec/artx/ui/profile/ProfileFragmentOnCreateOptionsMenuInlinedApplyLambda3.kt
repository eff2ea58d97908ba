package se.velritec.artx.ui.profile

import android.view.MenuItem

import se.velritec.artx.model.Community
import se.velritec.artx.model.Profile

internal class ProfileFragmentOnCreateOptionsMenuInlinedApplyLambda3(
    private val fragment: ProfileFragment,
    private val profile: Profile
) : MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        Community.instance.unblock(profile.id) { fragment.viewModel.loadProfile() }
        return true
    }
}
