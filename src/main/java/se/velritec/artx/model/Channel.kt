/*
 * A channel's id, name, texts, optional image and permission mode.
 */
package se.velritec.artx.model

import android.net.Uri

data class Channel(
    val id: String,
    val name: String,
    val description: String,
    val about: String?,
    val channelImageUri: Uri?,
    val permissionMode: String?
)
