/*
 * Stores passwords as Base64 text by AES-CBC encryption under one fixed static key, and reverses
 * it. encrypt and decrypt share the transformation, the key and the byte layout (16-byte IV, then
 * ciphertext). If any of these changes on one side only, values saved earlier decrypt to "".
 */
package anm.sdk.common.helper;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords the SDK keeps on the device, with the SDK's own key. The output is
 * Base64 without line breaks (no "," in it), the random IV first.
 */
public class AES {

    private static final SecretKeySpec KEY = new SecretKeySpec("anm-sdk-pwd-key!".getBytes(), "AES");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String text) throws Exception {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, KEY);
        // Read after init: no IV was given, so the cipher made one, and decrypt cannot work
        // without it, which is why it leads the output.
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * "" for empty text and for text that is not this class's output.
     */
    public static String decrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 bytes are the IV, one AES block long. Input shorter than that throws
            // and ends in the catch below, giving "".
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
