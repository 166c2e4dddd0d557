/*
 * Converts strings to and from RSA ciphertext using one embedded X.509 public key,
 * RSA/ECB/PKCS1Padding, and Base64 without line wraps. Each doFinal call handles a single RSA
 * block, so both functions walk the input in fixed-size chunks and join the results. encrypt takes
 * UTF-8 text and returns Base64, and decrypt does the reverse. Null or empty input, or any
 * exception, returns an empty string.
 */
package com.galravex.cloudphone.util

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object EncryptUtils {
    /**
     * Base64 of an X.509 public key; both functions rebuild the key object from it on every call.
     */
    private val RSA_PUBLIC_KEY by lazy {
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuh+W2yY8BpQNGILV1ExDRRVACnYOe+vCgSFhF0GVvE73XDYv00IO3V4yEAAlPzQ0t1fqk7YQZiVzlVJuefkXk2mOjyhp9iTjd1alZ753SfAtr8kEuXKBXb7abfihIB9pUipm/1FXSa8LsV41HaRkKpuMeyNdeJA7SvXstOThTIwIDAQAB"
    }

    /**
     * RSA decrypt
     * @param privateDecrypt String
     * @return String
     */
    fun decrypt(privateDecrypt: String?): String {
        var decryptResult = ""
        try {
            // Null or empty input skips all work, so the function returns the empty string.
            if (!privateDecrypt.isNullOrEmpty()) {
                val keySpec = X509EncodedKeySpec(Base64.decode(RSA_PUBLIC_KEY, Base64.NO_WRAP))
                val keyFactory = KeyFactory.getInstance("RSA")
                val publicKey: PublicKey = keyFactory.generatePublic(keySpec)
                // In ECB mode each block is handled on its own, which lets the loop below call
                // doFinal once per chunk.
                val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
                cipher.init(Cipher.DECRYPT_MODE, publicKey)
                val inputByte = Base64.decode(privateDecrypt.toByteArray(), Base64.NO_WRAP)
                val inputLen = inputByte.size
                var offSet = 0
                var cache: ByteArray
                var i = 0
                // 对数据分段解密
                val out = ByteArrayOutputStream(inputLen / 128 * 128 + if (inputLen % 128 != 0) 128 else 0)
                while (inputLen - offSet > 0) {
                    // Ciphertext is read in 128-byte blocks. For example, 384 decoded bytes take
                    // three doFinal calls, at offsets 0, 128 and 256.
                    cache = if (inputLen - offSet > 128) {
                        cipher.doFinal(inputByte, offSet, 128)
                    } else {
                        cipher.doFinal(inputByte, offSet, inputLen - offSet)
                    }
                    out.write(cache)
                    i++
                    offSet = i * 128
                }
                var decryptedData = out.toByteArray()
                out.close()
                // This is set only after the loop finishes, so a failure in any block returns an
                // empty result, not a partial one.
                decryptResult = String(decryptedData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return decryptResult
    }

    /**
     * RSA encryption
     * @param publicEncrypt String
     * @return String
     */
    fun encrypt(publicEncrypt: String?): String {
        var encyptResult = ""
        try {
            if (!publicEncrypt.isNullOrEmpty()) {
                val keySpec = X509EncodedKeySpec(Base64.decode(RSA_PUBLIC_KEY, Base64.NO_WRAP))
                val keyFactory = KeyFactory.getInstance("RSA")
                val publicKey: PublicKey = keyFactory.generatePublic(keySpec)
                val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
                cipher.init(Cipher.ENCRYPT_MODE, publicKey)
                val inputByte = publicEncrypt.toByteArray()
                val inputLen = inputByte.size
                var offSet = 0
                var cache: ByteArray
                var i = 0
                // 对数据分段加密
                val out = ByteArrayOutputStream(inputLen / 117 * 117 + if (inputLen % 117 != 0) 117 else 0)
                while (inputLen - offSet > 0) {
                    // Plaintext is cut into 117-byte chunks, the most that PKCS#1 v1.5 padding
                    // leaves in a 128-byte block. For example, 300 bytes are sent as 117, 117 and
                    // 66, giving 384 ciphertext bytes.
                    cache = if (inputLen - offSet > 117) {
                        cipher.doFinal(inputByte, offSet, 117)
                    } else {
                        cipher.doFinal(inputByte, offSet, inputLen - offSet)
                    }
                    out.write(cache)
                    i++
                    offSet = i * 117
                }
                out.close()
                val encryptedByte = out.toByteArray()
                // NO_WRAP keeps the output on one line, matching the flag decrypt uses to decode
                // it.
                val encryptedData = Base64.encode(encryptedByte, Base64.NO_WRAP)
                encyptResult = String(encryptedData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return encyptResult
    }

}
