/*
 * Identifies a chat by id, with its data optional and null by default.
 */
package se.velritec.artx.model

data class ChatUpdateEvent(val chatId: String, val chat: Chat? = null)
