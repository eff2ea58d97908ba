package se.velritec.artx.ui.profile

import android.content.DialogInterface

import se.velritec.artx.model.Community
import se.velritec.artx.model.Profile

internal class ProfileFragmentConfirmBlockInlinedLetLambda1 constructor(
    private val profile: Profile,
    private val fragment: ProfileFragment
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        Community.instance.block(profile.id) { fragment.viewModel.loadProfile() }
    }
}
