/*
 * Holds one user's profile as a data class. Every field but id and username may be null, so a
 * partial profile can be built. A few flags are var and can change in place, and three computed
 * properties check ownership and role each time they are read.
 */
package se.velritec.artx.model

import android.net.Uri
import java.util.Date

data class Profile (
    val id: String,
    val username: String,
    val usernameUnlockedAt: Date? = null,
    val name: String? = null,
    val description: String? = null,
    val createdAt: Date? = null,
    val profileImage: ProfileImage? = null,
    val profileImageUri: Uri? = null,
    val backdropImageUri: Uri? = null,
    var followed: Boolean? = null,
    val followCount: Int? = null,
    val followerCount: Int? = null,
    val postCount: Int? = null,
    var blocked: Boolean? = null,
    val hasBlockedMe: Boolean? = null,
    val adminBlock: AdminBlock? = null,
    val role: String? = null,
    var acceptAllMessages: Boolean? = null,
    val allowsMessages: Boolean? = null,
    val achievements: List<Achievement>? = null,
    val socialLinks: List<SocialLink>? = null,
    var showOnlineStatus: Boolean? = null,
    val isOnline: Boolean? = null,
    val email: String? = null,
    val signInMethod: String? = null
) {

    val isMe: Boolean
        get() {
            // Read afresh on each access. With no current user, me?.id is null and never equals
            // the non-null id, so the result is false.
            return id == Community.instance.me?.id
        }

    val hasModeratorRole: Boolean
        get() {
            // An admin also counts as a moderator, and a null role gives false.
            return role == "moderator" || role == "admin"
        }

    val hasAdminRole: Boolean
        get() {
            return role == "admin"
        }
}
