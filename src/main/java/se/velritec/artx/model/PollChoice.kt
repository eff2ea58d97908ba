/*
 * Holds one poll choice's title and a mutable, nullable vote count.
 */
package se.velritec.artx.model

data class PollChoice(
    val title: String,
    var voteCount: Int?
)
