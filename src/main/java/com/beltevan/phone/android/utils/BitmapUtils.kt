/*
 * Encodes a bitmap as PNG bytes and can free the bitmap afterwards.
 */
package com.beltevan.phone.android.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object BitmapUtils {
    fun toByteArray(bitmap: Bitmap, recycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (recycle) {
            bitmap.recycle()
        }
        return output.toByteArray()
    }
}
