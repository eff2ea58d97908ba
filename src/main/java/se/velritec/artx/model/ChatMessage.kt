/*
 * Holds one chat message with its sender, text, image fields and publish state; ids, image fields,
 * state and translation fields are reassignable.
 */
package se.velritec.artx.model

import android.net.Uri
import java.util.Date

data class ChatMessage(
    var id: String,
    var localId: Long,
    val type: String,
    val profile: Profile,
    val createdAt: Date,
    val text: String?,
    var imageUrl: Uri?,
    var imagePreviewUrl: Uri?,
    var imageType: String?,
    var image: Image?,
    var state: PublishState,
    var translatedText: String? = null,
    var detectedLanguage: String? = null
)
