/*
 * Turns a string into the lowercase hex form of its MD5 digest.
 */
package th.co.midetec.nostramap.model.repository

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class Encoder {
    companion object {
        /**
         * Hashes the UTF-8 bytes of s. The 16 digest bytes give a 32-character string.
         */
        fun createMD5(s: String): String = try {
            val md = MessageDigest.getInstance("MD5")
            md.update(s.toByteArray())
            val digest = md.digest()
            val builder = StringBuilder()
            // Masking with 0xFF undoes sign extension. For example, byte -1 becomes 255 and gives
            // "ff" rather than "ffffffff", and byte 10 gives "a", which the loop pads to "0a".
            for (b in digest) {
                // two hex digits per byte, zero-padded
                var hex = Integer.toHexString(0xFF and b.toInt())
                while (hex.length < 2) {
                    hex = "0" + hex
                }
                builder.append(hex)
            }
            builder.toString()
        } catch (e: NoSuchAlgorithmException) {
            // When MD5 is unavailable, the stack trace is printed and an empty string is returned
            // instead of throwing.
            e.printStackTrace()
            ""
        }

    }
}
