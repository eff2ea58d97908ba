package se.velritec.artx.utils

import android.graphics.Bitmap
import android.graphics.Rect

class Bitmaps {
    companion object {
        fun create(width: Int, height: Int, config: Bitmap.Config = Bitmap.Config.ARGB_8888): Bitmap =
                Bitmap.createBitmap(width, height, config)

        fun createScaled(src: Bitmap, width: Int, height: Int): Bitmap {
            // Halve the bitmap until it is at most twice the requested size in one dimension.
            var outBitmap = src
            // Stops once either side is at most double the target; e.g. 1000x800 toward 200x200
            // halves once to 500x400.
            while (outBitmap.width > width * 2 && outBitmap.height > height * 2)
                // Each pass resamples src itself, not the previous result.
                outBitmap =
                        Bitmap.createScaledBitmap(src, outBitmap.width / 2, outBitmap.height / 2, true)

            // Scale to the requested size.
            return Bitmap.createScaledBitmap(outBitmap, width, height, true)
        }
    }
}

val Bitmap.rect get() = Rect(0, 0, width, height)
