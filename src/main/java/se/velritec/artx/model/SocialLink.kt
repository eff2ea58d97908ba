/*
 * Holds one named social link with its id and Uri.
 */
package se.velritec.artx.model

import android.net.Uri

data class SocialLink(
    val id: String,
    val name: String,
    val link: Uri
)
