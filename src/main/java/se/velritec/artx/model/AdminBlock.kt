/*
 * A block set by an admin; endsAt may be null.
 */
package se.velritec.artx.model

import java.util.Date

data class AdminBlock(val endsAt: Date?)
