package se.velritec.artx

import android.content.Intent
import android.view.View

import se.velritec.artx.editor.EditorActivity

class ImageViewActivityOnCreateInlinedLetLambda2(
    private val artworkId: Int,
    val activity: ImageViewActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val intent = Intent(activity, EditorActivity::class.java)
        intent.putExtra("artwork_id", artworkId)
        activity.startActivity(intent)
    }
}
