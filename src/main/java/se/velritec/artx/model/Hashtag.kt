/*
 * A hashtag name with an Int count.
 */
package se.velritec.artx.model

data class Hashtag(val name: String, val count: Int)
