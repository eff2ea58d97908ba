/*
 * Carries only the id of the chat this event concerns.
 */
package se.velritec.artx.model

data class ChatRemoveEvent(val chatId: String)
