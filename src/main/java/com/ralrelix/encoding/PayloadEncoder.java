/*
 * Builds one AesCipher from the instance id in the constructor and reuses it for every encode
 * call; construction fails with an exception if AesCipher rejects the id.
 */
package com.ralrelix.encoding;

import com.ralrelix.internal.util.AesCipher;

/**
 * Encrypts a payload with a key derived from the app instance identifier and encodes it in Base64.
 */
public final class PayloadEncoder {
    private final AesCipher cipher;

    public PayloadEncoder(String appInstanceId) throws Exception {
        this.cipher = new AesCipher(appInstanceId);
    }

    public String encode(String json) throws Exception {
        return AesCipher.encodeBase64(cipher.encrypt(json.getBytes("UTF-8")));
    }
}
