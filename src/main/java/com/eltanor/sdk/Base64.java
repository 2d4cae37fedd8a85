package com.eltanor.sdk;

/**
 * The standard Base64 alphabet and the block coder behind {@link Base64OutputStream}. The
 * options are accepted for the stream's sake; every option uses the standard alphabet.
 */
final class Base64 {
	private static final byte EQUALS_SIGN = (byte) '=';
	private static final byte WHITE_SPACE = -5;
	private static final byte EQUALS_SIGN_VALUE = -1;
	private static final byte INVALID = -9;

	private static final byte[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

	/**
	 * 128 entries cover every 7-bit character; value() turns any negative byte into -1 before it
	 * could index past the table.
	 */
	private static final byte[] DECODABET = new byte[128];

	static {
		// Every entry starts INVALID; the alphabet, '=' and white space are then written over it.
		for (int i = 0; i < DECODABET.length; i++)
			DECODABET[i] = INVALID;
		for (int i = 0; i < ALPHABET.length; i++)
			DECODABET[ALPHABET[i]] = (byte) i;
		DECODABET['='] = EQUALS_SIGN_VALUE;
		DECODABET[' '] = WHITE_SPACE;
		DECODABET['\t'] = WHITE_SPACE;
		DECODABET['\r'] = WHITE_SPACE;
		DECODABET['\n'] = WHITE_SPACE;
	}

	private Base64() {
	}

	/**
	 * A table indexed by a 7-bit character: 0..63 for the Base64 characters, -1 for '=', -5 for
	 * white space and -9 for anything else.
	 */
	static byte[] getDecodabet(int options) {
		// A copy, so a caller cannot change the table the coder uses.
		return DECODABET.clone();
	}

	/**
	 * Encodes the first numBytes (1 to 3) bytes of src as four Base64 characters into out4,
	 * padding with '=' when fewer than 3 bytes are given, and returns out4.
	 */
	static byte[] encodeBlock(byte[] out4, byte[] src, int numBytes, int options) {
		// Example: "Man" (0x4D, 0x61, 0x6E) gives bits 0x4D616E and "TWFu"; the single byte "M"
		// gives "TQ==".
		int bits = (numBytes > 0 ? (src[0] & 0xff) << 16 : 0)
				| (numBytes > 1 ? (src[1] & 0xff) << 8 : 0)
				| (numBytes > 2 ? (src[2] & 0xff) : 0);
		out4[0] = ALPHABET[(bits >>> 18) & 0x3f];
		out4[1] = ALPHABET[(bits >>> 12) & 0x3f];
		out4[2] = numBytes > 1 ? ALPHABET[(bits >>> 6) & 0x3f] : EQUALS_SIGN;
		out4[3] = numBytes > 2 ? ALPHABET[bits & 0x3f] : EQUALS_SIGN;
		return out4;
	}

	/**
	 * Decodes four Base64 characters from src4 into dest and returns how many bytes (1 to 3) were
	 * written: "xx==" gives 1 byte, "xxx=" 2 and "xxxx" 3.
	 *
	 * @throws IllegalArgumentException when the block is not valid Base64
	 */
	static int decodeBlock(byte[] src4, byte[] dest, int options) {
		int a = value(src4[0]);
		int b = value(src4[1]);
		if (a < 0 || b < 0)
			throw new IllegalArgumentException("Invalid Base64 block");
		// A '=' in the third place needs '=' in the fourth; "xx=y" is refused.
		if (src4[2] == EQUALS_SIGN) {
			if (src4[3] != EQUALS_SIGN)
				throw new IllegalArgumentException("Invalid Base64 padding");
			// Only the top 8 of the 12 bits carry data; the low 4 bits of b are dropped.
			dest[0] = (byte) ((a << 2) | (b >>> 4));
			return 1;
		}
		int c = value(src4[2]);
		if (c < 0)
			throw new IllegalArgumentException("Invalid Base64 block");
		if (src4[3] == EQUALS_SIGN) {
			dest[0] = (byte) ((a << 2) | (b >>> 4));
			dest[1] = (byte) (((b & 0x0f) << 4) | (c >>> 2));
			return 2;
		}
		int d = value(src4[3]);
		if (d < 0)
			throw new IllegalArgumentException("Invalid Base64 block");
		int bits = (a << 18) | (b << 12) | (c << 6) | d;
		dest[0] = (byte) (bits >>> 16);
		dest[1] = (byte) (bits >>> 8);
		dest[2] = (byte) bits;
		return 3;
	}

	private static int value(byte ch) {
		// White space and '=' are negative in DECODABET, so this reports them as invalid inside a
		// block as well.
		return ch < 0 ? -1 : DECODABET[ch] < 0 ? -1 : DECODABET[ch];
	}
}
