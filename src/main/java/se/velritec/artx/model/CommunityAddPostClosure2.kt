package se.velritec.artx.model

import android.util.Log

internal object CommunityAddPostClosure2 : (Long, Long) -> Unit {
    override fun invoke(bytes: Long, total: Long) {
        Log.v("ArtX", "Upload: ${bytes.toFloat() / total}")
    }
}
