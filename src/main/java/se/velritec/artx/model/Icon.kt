package se.velritec.artx.model

import android.net.Uri

/** A chat's icon: the full-size resource (a picked image before upload) and the medium size the server makes. */
data class Icon(val resourceUri: Uri?, val mediumUri: Uri? = null) {
    val thumbUri: Uri? get() = mediumUri ?: resourceUri
}
