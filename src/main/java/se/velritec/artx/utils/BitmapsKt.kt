@file:JvmName("BitmapsKt")

package se.velritec.artx.utils

import android.graphics.Bitmap
import android.graphics.Rect

val Bitmap.rect get() = Rect(0, 0, width, height)
