/*
 * Exposes AesCrypto encrypt and decrypt as static methods, returning null on failure.
 */
package app.util

object CipherUtil {
    @JvmStatic
    fun encrypt(v: String): String? {
        return AesCrypto.encrypt(v)
    }
    @JvmStatic
    fun decrypt(v: String): String? {
        return AesCrypto.decrypt(v)
    }
}
