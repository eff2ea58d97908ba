/*
 * Describes an image's size, MIME type and URIs at several sizes, and can travel in a Parcel.
 * writeToParcel and createFromParcel must keep the same field order.
 */
package se.velritec.artx.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class Image(
    val width: Int,
    val height: Int,
    val size: Int,
    val mimeType: String,
    val uri: Uri,
    val originalUri: Uri?,
    val largeUri: Uri?,
    val mediumUri: Uri?,
    val smallUri: Uri?,
    val tinyUri: Uri?,
    val allowDownload: Boolean
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeInt(size)
        dest.writeString(mimeType)
        // Null URIs are written as null strings and read back as null; uri and mimeType must be
        // non-null on reading.
        for (u in listOf(uri, originalUri, largeUri, mediumUri, smallUri, tinyUri)) dest.writeString(u?.toString())
        // The flag travels as 1 or 0.
        dest.writeInt(if (allowDownload) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Image> {
        private fun Parcel.readUri() = readString()?.let { Uri.parse(it) }

        override fun createFromParcel(p: Parcel) = Image(p.readInt(), p.readInt(), p.readInt(), p.readString()!!,
                p.readUri()!!, p.readUri(), p.readUri(), p.readUri(), p.readUri(), p.readUri(), p.readInt() == 1)

        override fun newArray(size: Int) = arrayOfNulls<Image>(size)
    }
}
