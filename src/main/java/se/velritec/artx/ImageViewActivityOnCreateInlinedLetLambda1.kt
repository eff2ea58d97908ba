package se.velritec.artx

import android.content.Intent
import android.net.Uri
import android.view.View

import se.velritec.artx.editor.model.LocalStorage

class ImageViewActivityOnCreateInlinedLetLambda1(
    private val artworkId: Int,
    private val activity: ImageViewActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val intent = Intent(activity, PostEditorActivity::class.java)
        intent.putExtra(
            Intent.EXTRA_STREAM,
            Uri.fromFile(LocalStorage.instance.imagePath(artworkId))
        )
        intent.putExtra("collab_id", activity.intent.getStringExtra("collab_id"))
        intent.putExtra("parent_id", activity.intent.getStringExtra("parent_id"))
        activity.startActivity(intent)
    }
}
