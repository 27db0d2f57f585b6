/*
 * Checks that a cipher built from the same password recovers the message. With another password,
 * decryption either throws BadPaddingException, which leaves other null, or returns different
 * bytes; Arrays.equals is false in both cases.
 */
package com.ralrelix.internal.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class AesCipherTest {
    @Test
    public void decryptsWithTheSamePasswordOnly() throws Exception {
        byte[] message = "breadcrumbs".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = new AesCipher("instance-1").encrypt(message);
        assertArrayEquals(message, new AesCipher("instance-1").decrypt(sealed));
        byte[] other;
        try {
            other = new AesCipher("instance-2").decrypt(sealed);
        } catch (javax.crypto.BadPaddingException e) {
            other = null;
        }
        assertFalse(Arrays.equals(message, other));
    }
}
