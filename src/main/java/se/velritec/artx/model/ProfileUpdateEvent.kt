/*
 * Carries only the id of a changed profile, as an event value.
 */
package se.velritec.artx.model

data class ProfileUpdateEvent (
    val profileId: String
)
