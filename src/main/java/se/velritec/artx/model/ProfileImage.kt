/*
 * Groups three nullable URIs for one profile image, and any of them may be absent.
 */
package se.velritec.artx.model

import android.net.Uri

data class ProfileImage (
    val imageUri: Uri?,
    val smallUri: Uri?,
    val thumbUri: Uri?
) {
}
