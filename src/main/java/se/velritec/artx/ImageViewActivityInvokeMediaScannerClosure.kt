package se.velritec.artx

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log

object ImageViewActivityInvokeMediaScannerClosure : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        Log.d("artx", "Media scanner done")
    }
}
