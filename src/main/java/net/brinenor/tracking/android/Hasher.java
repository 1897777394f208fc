/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the 32-byte digest as 44 Base64
 * characters on one line.
 */
package net.brinenor.tracking.android;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests in Base64.
 */
final class Hasher {

    private Hasher() {
    }

    static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
