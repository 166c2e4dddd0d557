/*
 * Encrypts text with DES in ECB mode with PKCS5 padding and returns the result as Base64 without
 * line breaks.
 */
package com.galravex.lib.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

object EncryptUtils {

    /** DES/ECB of data under the first 8 bytes of key, Base64; "" on failure. */
    fun encrypt(key: String, data: String): String = try {
        // DESKeySpec throws when the key has fewer than 8 UTF-8 bytes, so such keys give "".
        val secret = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray(Charsets.UTF_8)))
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secret)
        Base64.encodeToString(cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    } catch (e: Exception) {
        ""
    }
}
