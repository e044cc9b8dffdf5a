/*
 * Encrypts and decrypts short strings for storage with one fixed key: encrypt draws a fresh IV per
 * call and packs IV plus ciphertext into Base64, and decrypt splits them apart again. Both share
 * the key and transformation constants.
 */
package calsavan.sdk.common.helper;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher for what the SDK keeps on the device (SPHelper's passwords, LoginRecordToSdcardHelper's
 * accounts): AES-128/CBC with the SDK's own key and a random IV put before the ciphertext, all
 * Base64 on one line with no padding or line break characters outside the Base64 alphabet (so
 * never a ",").
 */
public class AES {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Its byte length sets the AES key size and must stay 16, 24 or 32, or init throws.
     */
    private static final byte[] KEY = "cALsaVan#SdK@k3y".getBytes();
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * "" for null or "".
     */
    public static String encrypt(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV per call, so the same text encrypts differently each time and stored values
            // cannot be matched by comparing ciphertexts.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            // Example: a 5-byte text pads to one 16-byte block, so out is 32 bytes and the Base64
            // string 44 characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // A failure is thrown, not returned as "", so a caller never gets "" for a non-empty
            // text.
            throw new IllegalStateException("AES encrypt failed", e);
        }
    }

    /**
     * "" for null or ""; null for a text that encrypt did not make (not Base64, wrong length,
     * bad padding), which SPHelper and LoginRecordToSdcardHelper skip or fall back from.
     */
    public static String decrypt(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // The part after the IV must be a non-empty whole number of 16-byte blocks: a 32-byte
            // input passes, 16 or 40 bytes return null.
            if (in.length <= IV_LENGTH || (in.length - IV_LENGTH) % 16 != 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            // Bad Base64 (an IllegalArgumentException) or wrong padding after decryption end here
            // as null.
            return null;
        }
    }
}
