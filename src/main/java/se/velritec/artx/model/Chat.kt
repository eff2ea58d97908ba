/*
 * Holds one chat's settings, type, icon, creator, participants and latest message; only
 * participants can be reassigned after construction, as every other field is val.
 */
package se.velritec.artx.model

import java.util.Date

data class Chat(
    val id: String? = null,
    val name: String,
    val description: String? = null,
    val type: Type,
    val icon: Icon,
    val canAddMembers: Boolean = true,
    var participants: List<Profile>? = null,
    val latest: ChatMessage? = null,
    val allowImages: Boolean,
    val mutedUntil: Date?,
    val createdBy: Profile? = null
) {
    enum class Type {
        PRIVATE, GROUP, PUBLIC
    }
}
