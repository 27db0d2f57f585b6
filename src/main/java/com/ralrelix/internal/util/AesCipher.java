/*
 * Derives an AES key from a password with PBKDF2 (HMAC-SHA1) and uses it to encrypt and decrypt
 * byte arrays, with Base64 helpers for carrying the bytes as text. The key is derived once in the
 * constructor and shared by every call. Each encrypt call draws a fresh 16-byte IV and writes it
 * in front of the ciphertext. decrypt reads those first 16 bytes back as the IV, so output from
 * encrypt must reach decrypt unchanged in that layout.
 */
package com.ralrelix.internal.util;

import android.util.Base64;

import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher
{
    /**
     * Shared by all instances; it supplies the random IV bytes for every encrypt call.
     */
    private static SecureRandom random = new SecureRandom();

    private SecretKeySpec key;

    public AesCipher(String password) throws Exception
    {
        // The salt array is new each time but its content is fixed, so two instances built from
        // the same password derive the same key and can decrypt each other's output.
        this(password, new byte[8]);
    }

    private AesCipher(String password, byte[] salt) throws Exception
    {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // Three iterations with a 128-bit output, which becomes an AES-128 key.
        KeySpec keyspec = new PBEKeySpec(password.toCharArray(), salt, 3, 128);
        SecretKey tmp = factory.generateSecret(keyspec);
        byte[] secret = tmp.getEncoded();

        // now create a secret key based off our password
        key = new SecretKeySpec(secret, "AES");
    }

    public final byte[] encrypt(byte[] message) throws Exception
    {
        final byte iv[] = generateIv();
        final IvParameterSpec ivParams = new IvParameterSpec(iv);
        final Cipher cipher = Cipher.getInstance("AES/CFB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
        final byte cipherText[] = cipher.doFinal(message);
        // The result is the 16-byte IV followed by the ciphertext; for example, a 20-byte
        // ciphertext gives a 36-byte result.
        final byte combinedBytes[] = new byte[iv.length + cipherText.length];

        // now combine IV + message in to one byte []
        System.arraycopy(iv, 0, combinedBytes, 0, iv.length);
        System.arraycopy(cipherText, 0, combinedBytes, iv.length, cipherText.length);

        return combinedBytes;
    }

    public byte[] generateIv()
    {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        return iv;
    }

    public final byte[] decrypt(byte[] combined) throws Exception
    {
        // make a new ivParam object with the IV that was written to the front of encrypted data
        byte[] iv = new byte[16];
        // Input shorter than 16 bytes makes this copy throw, because the IV is always taken from
        // the first 16 bytes.
        System.arraycopy(combined, 0, iv, 0, 16);
        IvParameterSpec ivParams = new IvParameterSpec(iv);

        // extract encrypted portion of byte[] and decrypt
        byte[] encrypted = new byte[combined.length - 16];
        System.arraycopy(combined, 16, encrypted, 0, encrypted.length);
        Cipher cipher = Cipher.getInstance("AES/CFB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
        byte[] secret = cipher.doFinal(encrypted);

        return secret;
    }

    public static String encodeBase64(byte[] message)
    {
        // NO_WRAP keeps the result on one line, and decodeBase64 reads it back with the same flag.
        return Base64.encodeToString(message, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String message)
    {
        return Base64.decode(message, Base64.NO_WRAP);
    }
}
