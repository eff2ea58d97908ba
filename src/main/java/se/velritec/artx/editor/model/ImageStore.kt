/*
 * Caches bitmaps weakly by file and writes them to disk on a pool with one thread per processor.
 * get returns the cached bitmap or decodes the file.
 */
package se.velritec.artx.editor.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ImageStore {
	private val executor: ExecutorService =
		Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
	private val bitmaps: MutableMap<File, Bitmap> =
		Collections.synchronizedMap(WeakHashMap<File, Bitmap>())
	
	fun put(file: File, bitmap: Bitmap, format: Bitmap.CompressFormat, quality:Int = 90) {
		bitmaps[file] = bitmap
		// Writes to the same canonical path lock the same interned string, so they do not overlap.
		executor.execute {
			synchronized(file.canonicalPath.intern()) {
				FileOutputStream(file).use { out -> bitmap.compress(format, quality, out) }
			}
		}
	}
	
	fun get(file: File): Bitmap {
		// A get right after put is served from memory even before the write has finished.
		return bitmaps[file] ?: BitmapFactory.decodeFile(file.absolutePath)
	}
}
