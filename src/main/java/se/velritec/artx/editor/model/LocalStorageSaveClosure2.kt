package se.velritec.artx.editor.model

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CountDownLatch
import kotlin.Pair

internal class LocalStorageSaveClosure2(
    private val tileFile: File,
    private val tile: Pair<TileSpec, Bitmap>,
    private val latch: CountDownLatch
) : Runnable {
    
    override fun run() {
        try {
            FileOutputStream(tileFile).use { out ->
                tile.second.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
        } finally {
            latch.countDown()
        }
    }
}
