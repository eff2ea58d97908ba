/*
 * Carries a report on one post by id, with optional reason and link.
 */
package se.velritec.artx.model

data class PostReport(val postId: String, val type: String, val reason: String?, val link: String?)
