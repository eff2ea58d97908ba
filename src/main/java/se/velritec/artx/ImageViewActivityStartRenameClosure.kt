package se.velritec.artx

import android.content.DialogInterface
import android.widget.EditText

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Renames artwork when click is registered.
 *
 * @param activity The activity that renames the artwork.
 * @param editText Edit text for drawing title.
 * @param artworkId The artwork ID.
 */
internal class ImageViewActivityStartRenameClosure(
  private val activity: ImageViewActivity,
  private val editText: EditText,
  private val artworkId: Int
) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
    val title = editText.text
    if (title.isBlank()) {
      return
    }
    GlobalScope.launch {
      val newTitle = editText.text.toString()
      activity.rename(artworkId, newTitle)
    }
  }
}
