/*
 * A named achievement with its id, badge image and optional description.
 */
package se.velritec.artx.model

import android.net.Uri

data class Achievement(val id: String, val name: String, val badgeUri: Uri, val description: String?)
