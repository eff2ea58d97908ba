package se.velritec.artx

import android.content.DialogInterface
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ImageViewActivityConfirmDeleteClosure(
    val activity: ImageViewActivity,
    private val artworkId: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        GlobalScope.launch { activity.delete(artworkId) }
    }
}
