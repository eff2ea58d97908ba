/*
 * Carries a post id and, optionally, the updated post.
 */
package se.velritec.artx.model

data class UpdatePostEvent(val postId: String, val post: Post? = null)
