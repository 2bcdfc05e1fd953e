/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, writing and reading
 * Base64 text. Both directions build a fresh cipher from the same key and IV, each taken from the
 * uppercase hex form of the fixed key. Text encrypted here therefore decrypts only with this same
 * object. Any failure prints the stack trace and returns null.
 */
package app.util

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCrypto {
    const val privateKey = "YOUR_AES_PRIVATE_KEY"
    /**
     * Computed once when the object is first used; each UTF-8 byte becomes two hex characters, so
     * a 20-byte key gives 40 characters.
     */
    private val hexKey: String = byteArrayToHexString(privateKey.toByteArray(charset("UTF-8")))

    fun decrypt(str: String): String? {
        return try {
            val bytes = Base64.decode(str.toByteArray(), Base64.DEFAULT)
            val decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(bytes)
            String(decrypted)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    fun encrypt(str: String): String? {
        return try {
            val encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(str.toByteArray())
            // Base64.DEFAULT wraps lines and adds a trailing newline; decrypt's Base64.DEFAULT
            // decoding accepts those line breaks.
            val encodeByte = Base64.encode(encrypted, Base64.DEFAULT)
            String(encodeByte)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }
    @Throws(java.lang.Exception::class)
    private fun cipher(opmode: Int): Cipher {
        // A new Cipher is built on every call, so calls share no cipher state. The IV slice below
        // needs hexKey to be at least 16 characters (an 8-byte key), or substring throws, which
        // encrypt and decrypt turn into null.
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // IV는 hexKey의 앞 16자를 사용한다
        c.init(opmode, secretKey(), IvParameterSpec(hexKey.substring(0, 16).toByteArray()))
        return c
    }
    fun getHexString(): String {
        return hexKey
    }
    private fun secretKey(): SecretKeySpec? {
        try {
            // copyOf(32) cuts or zero-pads the hex characters to 32 bytes, an AES-256 key; a
            // 40-character hex string keeps its first 32.
            return SecretKeySpec(
                hexKey.toByteArray(charset("UTF-8")).copyOf(32),
                "AES"
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * Each pair of hex digits becomes one byte, so "0AFF" gives [10, -1]; an odd-length string
     * throws on the missing second digit.
     */
    fun hexStringToByteArray(s: String): ByteArray {
        val len = s.length
        val data = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            data[i / 2] = ((Character.digit(s[i], 16) shl 4) + Character.digit(s[i + 1], 16)).toByte()
            i += 2
        }
        return data
    }
    fun byteArrayToHexString(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (i in bytes.indices)
            // %X treats a negative byte as unsigned, so -1 becomes "FF" and 10 becomes "0A".
            sb.append(String.format("%02X", bytes[i]))
        return sb.toString()
    }
}
