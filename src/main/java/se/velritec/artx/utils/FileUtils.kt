/*
 * File helpers for deleting a tree, copying a stream so that both streams get closed, and listing
 * a directory's entries.
 */
package se.velritec.artx.utils

import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

fun deleteRecursively(file: File) {
    if (file.isDirectory)
        // Children are deleted first because a non-empty directory cannot be deleted; failures are
        // only logged, never thrown.
        file.listFiles()?.forEach {
            deleteRecursively(it)
        }
    if (!file.delete())
        Log.e("ArtX", "Failed to delete $file")
}

fun copy(inputStream: InputStream, file: File) = copy(inputStream, FileOutputStream(file))
fun copy(inputStream: InputStream, outputStream: OutputStream) {
    inputStream.use {
        outputStream.use {
            val buffer = ByteArray(4096)
            while (true) {
                val count = inputStream.read(buffer)
                // read returns -1 at the end of the stream.
                if (count < 0) break
                it.write(buffer, 0, count)
            }
            it.flush()
        }
    }
}

fun list(dir: File): Array<String> =
        if (dir.isDirectory) dir.list() ?: emptyArray() else throw IllegalArgumentException("$dir must be a directory")
