/*
 * Maps a notification to display text by its type, and for posts by its subtype, using localized
 * strings filled with the username.
 */
package se.velritec.artx.model

import se.velritec.artx.App
import se.velritec.artx.R

/**
 * Chat and chat-mention notifications show their own message instead of a template. A null
 * message, or any type not listed, yields "-". Post subtypes not listed fall back to the generic
 * new-post string.
 */
val Notification.text: CharSequence
    get() = when (type) {
        "follow" -> App.ctx.getString(R.string.notification_follow, username)
        "mention" -> App.ctx.getString(R.string.notification_mention, username)
        "mention_post" -> App.ctx.getString(R.string.notification_mention_post, username)
        "mention_chat" -> message ?: "-"
        "comment" -> App.ctx.getString(R.string.notification_comment, username)
        "post" -> when (subtype) {
            "text" -> App.ctx.getString(R.string.notification_new_post_text, username)
            "poll" -> App.ctx.getString(R.string.notification_new_post_poll, username)
            "image" -> App.ctx.getString(R.string.notification_new_post_image, username)
            "image:collab" -> App.ctx.getString(R.string.notification_new_post_image_collab, username)
            "image:remix" -> App.ctx.getString(R.string.notification_new_post_image_remix, username)
            else -> App.ctx.getString(R.string.notification_new_post, username)
        }
        "chat_message" -> message ?: "-"
        "reaction" -> App.ctx.getString(R.string.notification_reaction, username)
        else -> "-"
    }
