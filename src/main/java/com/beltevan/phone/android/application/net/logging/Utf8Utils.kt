package com.beltevan.phone.android.application.net.logging

import okio.Buffer
import java.io.EOFException

/**
 * Checks the first code points of the buffer for control characters other than whitespace.
 */
internal fun Buffer.isProbablyUtf8(): Boolean {
    return try {
        val prefix = Buffer()
        // Samples at most 64 bytes and 16 code points. Since 16 × 4 bytes = 64, the cut never
        // splits a character.
        val byteCount = if (size() < 64L) size() else 64L
        copyTo(prefix, 0, byteCount)
        var i = 0
        while (i < 16) {
            if (prefix.exhausted()) break

            val codePoint = prefix.readUtf8CodePoint()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
            i++
        }
        true
    } catch (e: EOFException) {
        // Reached only when the buffer itself ends inside a multi-byte sequence.
        false
    }
}
