/*
 * Immutable value holding profile, user, name, created and modified dates and parent id.
 */
package se.velritec.artx.editor.model

import java.util.Date

data class CreationInfo(
	val profileId: String,
	val username: String,
	val name: String,
	val createdDate: Date,
	val modifiedDate: Date,
	val parentId: String,
)
