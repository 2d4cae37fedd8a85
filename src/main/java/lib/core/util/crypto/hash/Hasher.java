package lib.core.util.crypto.hash;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The MD5 digests that sign the SDK's requests. */
public final class Hasher {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Hasher() {
    }

    /** Lowercase hex MD5 of the UTF-8 bytes of text. */
    public static String hash(String text) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        byte[] digest = md.digest(text.getBytes(Charset.forName("UTF-8")));
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // Masking after the shift keeps a negative byte's sign bits out: 0xAB gives "ab".
            out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(out);
    }
}
