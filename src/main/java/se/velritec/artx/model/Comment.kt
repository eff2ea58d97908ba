/*
 * Holds one profile's comment with its publish state and optional translation results.
 */
package se.velritec.artx.model

import java.util.Date

/**
 * Equality and hashing cover the var fields too, so changing them changes the hash.
 */
data class Comment(
    val id: String,
    val profile: Profile,
    val text: String,
    val createdAt: Date,
    var state: PublishState = PublishState.PUBLISHED,
    var translatedText: String? = null,
    var detectedLanguage: String? = null
)
