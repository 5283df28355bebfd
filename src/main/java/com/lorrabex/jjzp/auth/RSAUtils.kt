/*
 * Signs text with an RSA private key passed as Base64 PKCS#8 and returns the signature as Base64
 * text.
 */
package com.lorrabex.jjzp.auth

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec

object RSAUtils {
    /** SHA256withRSA signature of data's UTF-8 bytes, in Base64; "" when the key can't be read. */
    @JvmStatic
    fun sign(data: String?, key: String?): String = try {
        // A key that is not Base64 or not PKCS#8 throws here and ends in the empty string.
        val privateKey = KeyFactory.getInstance("RSA")
            .generatePrivate(PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)))
        val signature = Signature.getInstance("SHA256withRSA")
        signature.initSign(privateKey)
        signature.update(data.orEmpty().toByteArray(Charsets.UTF_8))
        // NO_WRAP keeps the signature on one line.
        Base64.encodeToString(signature.sign(), Base64.NO_WRAP)
    } catch (e: Exception) {
        ""
    }
}
