/*
 * Logs upload progress as the float fraction bytes / total. A zero total logs NaN or Infinity
 * instead of throwing.
 */
package se.velritec.artx.model

import android.util.Log

internal object UploadProgressLogger : (Long, Long) -> Unit {
    override fun invoke(bytes: Long, total: Long) {
        Log.v("ArtX", "Upload: ${bytes.toFloat() / total}")
    }
}
