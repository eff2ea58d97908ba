/*
 * An event that carries the id of a post being deleted.
 */
package se.velritec.artx.model

data class DeletePostEvent(val postId: String)
