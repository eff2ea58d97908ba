package se.velritec.artx

import android.graphics.drawable.ColorDrawable
import se.velritec.artx.model.Image

class PostViewActivityUpdatePlaceHolderClosure1x1(
    private val resource: Image,
    color: Int
): ColorDrawable(color) {

    override fun getIntrinsicWidth() = resource.width
    override fun getIntrinsicHeight() = resource.height

}
