/*
 * Encrypts a string with an RSA public key, given as Base64 X.509 text, and returns the ciphertext
 * as lowercase hex. The public encrypt rebuilds the key on each call and runs OAEP encryption over
 * the UTF-8 bytes. It turns any exception, including a malformed key, into a logged null instead
 * of throwing.
 */
package br.com.m4u.sdk.android.security.hashify.service

import android.util.Base64
import android.util.Log
import br.com.m4u.sdk.android.security.service.SecuritySdkCryptoService
import org.apache.commons.codec.binary.Hex
import java.nio.charset.Charset
import java.security.Key
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

internal class HashifyCrytoService(key:String) : SecuritySdkCryptoService {

    private val key:String

    init{
        // Trimming drops leading and trailing whitespace and control characters, for example a
        // newline after pasted key text.
        this.key = key.trim { it <= ' ' }
    }

    private fun getPublicKey(): Key {
        val kf: KeyFactory = KeyFactory.getInstance(RSA)
        return kf.generatePublic(X509EncodedKeySpec(Base64.decode(key.toByteArray(), Base64.DEFAULT)))
    }

    override fun encrypt(deviceToken: String): String? {
        return try {
            encrypt(deviceToken, getPublicKey())
        } catch (e: Exception) {
            // Callers treat this null as an encryption failure.
            Log.e(javaClass.simpleName, e.message)
            null
        }
    }

    @Throws(Exception::class)
    private fun encrypt(strToEncrypt: String, publicKey: Key): String {
        val cipher: Cipher = getCipher(publicKey)
        // Hex doubles the length: a 2048-bit key gives 256 cipher bytes and 512 hex characters.
        val str: CharArray = Hex.encodeHex(cipher.doFinal(strToEncrypt.toByteArray(Charset.forName(UTF_8))))
        return String(str)
    }

    @Throws(Exception::class)
    private fun getCipher(publicKey: Key): Cipher {
        val cipher: Cipher = Cipher.getInstance(ALGORITHM)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return cipher
    }

    companion object {
        private val ALGORITHM = "RSA/NONE/OAEPPadding"
        private val RSA = "RSA"
        private val UTF_8 = "UTF-8"
    }


}
