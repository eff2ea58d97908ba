package se.velritec.artx.ui.profile

import android.content.DialogInterface

import se.velritec.artx.model.Profile

internal class ProfileFragmentConfirmUnfollowInlinedLetLambda1 constructor(
    private val profile: Profile,
    private val fragment: ProfileFragment
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        this.fragment.viewModel.unfollow(this.profile.id)
    }
}
