/*
 * A mutable list of posts and a nullable next value.
 */
package se.velritec.artx.model

data class Feed(val items: MutableList<Post>, val next: String?)
