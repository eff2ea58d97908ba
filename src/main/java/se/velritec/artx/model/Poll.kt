/*
 * Holds a poll with its choices and the user's current and pending votes.
 */
package se.velritec.artx.model

import java.util.Date

data class Poll(
    val id: String,
    val createdBy: Profile?,
    val question: String,
    val choices: List<PollChoice>,
    val closedAt: Date?,
    var myVote: Int?,
    var myPendingVote: Int? = null
) {
    /**
     * Set once at construction by comparing closedAt with the current time.
     */
    val isClosed: Boolean = closedAt != null && closedAt < Date()
}
