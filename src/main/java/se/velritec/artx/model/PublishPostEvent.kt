/*
 * Carries only the id of a post, as a publish event value.
 */
package se.velritec.artx.model

data class PublishPostEvent (
    val postId: String
)
