package com.eltanor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64OutputStreamTest {
    /**
     * Bits of the options argument; 0 decodes.
     */
    private static final int ENCODE = 1;
    private static final int BREAK_LINES = 8;

    private static byte[] code(byte[] in, int options) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Base64OutputStream b64 = new Base64OutputStream(out, options);
        b64.write(in);
        // 100 bytes = 33 × 3 + 1, so the last byte forms a padded group that can only be written
        // once input ends, at close.
        b64.close();
        return out.toByteArray();
    }

    @Test
    public void encodesWithAndWithoutLineBreaksAndDecodes() throws IOException {
        // 100 bytes: 33 whole blocks and one byte left, of every high and low value
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 37);
        byte[] plain = Base64.getEncoder().encode(data);
        // 76-character lines split by '\n', with no break after the last line.
        byte[] lines = Base64.getMimeEncoder(76, new byte[] { '\n' }).encode(data);

        assertArrayEquals(plain, code(data, ENCODE));
        assertArrayEquals(lines, code(data, ENCODE | BREAK_LINES));
        // Decoding must skip the line breaks.
        assertArrayEquals(data, code(lines, 0));
    }

    @Test
    public void decodingRejectsAnUnpaddedEndAndABadCharacter() {
        try {
            // 6 characters, not a multiple of 4.
            code("QUJDRA".getBytes(), 0);
            fail();
        } catch (IOException e) {
            assertEquals("Base64 input not properly padded.", e.getMessage());
        }
        try {
            code("QU*D".getBytes(), 0);
            fail();
        } catch (IOException e) {
            assertEquals("Invalid character in Base64 data.", e.getMessage());
        }
    }
}
