/*
 * Decodes the key, builds an RSA private key from it, and returns the Base64 signature of the
 * UTF-8 bytes of content.
 */
package com.common.library.util.ali;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs text with an RSA private key (PKCS#8, Base64): SHA256withRSA for RSA2, else SHA1withRSA.
 */
public class SignUtils {
    public static String sign(String content, String privateKey, boolean rsa2) {
        try {
            // Any failure is caught below and yields null. That includes bad Base64, a key that is
            // not PKCS#8, and null content.
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the whole signature on one line, with no line breaks.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
