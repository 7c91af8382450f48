/*
 * encrypt and decrypt are inverse static calls that share the byte layout and the key derivation
 * in key. Each encrypt draws a fresh salt and IV, so the same text encrypts to a different string
 * each time; decrypt reads both back from the front of its input.
 */
package app.ui;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts secrets kept on the device (config values, saved credentials) with a pass key:
 * AES-GCM under a PBKDF2 key, stored as Base64 of salt, IV and cipher text.
 */
public final class CredentialCipher {
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;

    private CredentialCipher() {
    }

    public static String encrypt(String plain, String passKey) {
        if (plain == null || passKey == null) {
            return null;
        }
        try {
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[SALT_LENGTH];
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(salt);
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(passKey, salt), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Layout: 16 salt bytes, 12 IV bytes, then the cipher text with its 16-byte tag.
            // Example: "hello" gives 5 + 16 = 21 sealed bytes, 49 bytes in all, and 68 Base64
            // characters.
            byte[] out = new byte[SALT_LENGTH + IV_LENGTH + sealed.length];
            System.arraycopy(salt, 0, out, 0, SALT_LENGTH);
            System.arraycopy(iv, 0, out, SALT_LENGTH, IV_LENGTH);
            System.arraycopy(sealed, 0, out, SALT_LENGTH + IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // A failure is printed and returned as null, the same result as null input.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for null input, a wrong pass key or data that is not in this form.
     */
    public static String decrypt(String encrypted, String passKey) {
        if (encrypted == null || passKey == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            // Valid input is always longer than 28 bytes because the tag alone adds 16, so
            // anything shorter cannot be in this form.
            if (in.length <= SALT_LENGTH + IV_LENGTH) {
                return null;
            }
            byte[] salt = new byte[SALT_LENGTH];
            System.arraycopy(in, 0, salt, 0, SALT_LENGTH);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(passKey, salt), new GCMParameterSpec(128, in, SALT_LENGTH, IV_LENGTH));
            // doFinal checks the GCM tag, so a wrong pass key or altered data throws, and that
            // exception is returned as null below.
            byte[] plain = cipher.doFinal(in, SALT_LENGTH + IV_LENGTH, in.length - SALT_LENGTH - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec key(String passKey, byte[] salt) throws Exception {
        // 10000 PBKDF2 rounds over the stored salt yield 256 bits, an AES-256 key, which decrypt
        // can rebuild only from the same pass key and salt.
        PBEKeySpec spec = new PBEKeySpec(passKey.toCharArray(), salt, 10000, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }
}
