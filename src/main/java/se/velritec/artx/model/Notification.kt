/*
 * Holds one notification; the text extension reads its type, subtype, username and message to
 * build display text.
 */
package se.velritec.artx.model

import android.net.Uri
import java.util.Date

data class Notification(
    val subjectId: String,
    val type: String,
    val subtype: String?,
    val time: Date,
    val username: String,
    val profileImageUri: Uri,
    val postId: String?,
    val resourceUri: Uri?,
    val chatId: String?,
    val message: String?
)
