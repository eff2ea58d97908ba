/*
 * Pairs a post with a feed Uri and a remix count.
 */
package se.velritec.artx.model

import android.net.Uri

data class Collaboration(val post: Post, val feedPath: Uri, val remixCount: Int)
