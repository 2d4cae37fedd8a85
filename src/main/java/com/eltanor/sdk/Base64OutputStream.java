package com.eltanor.sdk;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link Base64OutputStream} will write data to another
 * <tt>OutputStream</tt>, given in the constructor, and
 * encode/decode to/from Base64 notation on the fly.
 * 
 */
final class Base64OutputStream extends FilterOutputStream {
	private boolean breakLines;
	/**
	 * Encode or Decode
	 */
	private boolean encode;
	
	/**
	 * Current buffer size for encoding/decoding.
	 */
	private int bufferSize;
	
	/**
	 * Previous byte that didn't encode evenly.
	 */
	private byte[] buffer;
	
	/**
	 * Current position in buffer.
	 */
	private int bufferPos;
	
	/**
	 * Current line length of encoded data
	 */
	private int currentLinePos;
	
	/**
	 * Temporary array for encoding or decoding padded data.
	 */
	private byte[] tempBuffer;

	private int options;
	private byte[] decodabet;

	/**
	 * Constructs a {@link Base64OutputStream}; bit 1 of the options selects
	 * encoding, bit 8 selects line breaks in the encoded output.
	 *
	 * @param pOut
	 *            the <tt>OutputStream</tt> to which data is written.
	 * @param pOptions
	 *            Specified options.
	 */
	public Base64OutputStream(final OutputStream pOut, final int pOptions) {
		super(pOut);
		
		// Bit 8 turns on line breaks and bit 1 turns on encoding; any other bits are still passed
		// on to Base64 through options.
		breakLines = (pOptions & 8) != 0;
		encode = (pOptions & 1) != 0;
		// Three input bytes encode to four Base64 characters, so encoding buffers 3 bytes and
		// decoding buffers 4 characters before each block.
		bufferSize = encode ? 3 : 4;
		buffer = new byte[bufferSize];
		bufferPos = 0;
		currentLinePos = 0;
		tempBuffer = new byte[4];
		// Record options
		options = pOptions;
		decodabet = Base64.getDecodabet(options);
	}
	
	/**
	 * Writes pending data and closes the stream.
	 */
	@Override
	public final void close() throws IOException {
		// 1. Ensure that pending characters are written
		if (bufferPos > 0) {
			// A partial block is written out by encodeBlock with bufferPos bytes. A partial block
			// while decoding is an error, because input must come in whole groups of four.
			if (encode) {
				out.write(Base64.encodeBlock(tempBuffer, buffer,
						bufferPos, options));
				bufferPos = 0;
			} else
				throw new IOException("Base64 input not properly padded.");
		}

		// 2. Actually close the stream
		// Base class both flushes and closes.
		super.close();

		// The stream cannot be used after close; a later write throws a NullPointerException.
		buffer = null;
		out = null;
	}

	@Override
	public final void write(int theByte) throws IOException {
		// Encode?
		if (encode) {
			buffer[bufferPos++] = (byte) theByte;
			// A full block of 3 bytes always becomes 4 characters, which is why the line position
			// grows by 4 per block.
			if (bufferPos >= bufferSize) { // Enough to encode.
				out.write(Base64.encodeBlock(tempBuffer, buffer, bufferSize, options));
				currentLinePos += 4;
				// A newline follows every 19 blocks, so each line holds 76 characters.
				if (breakLines && currentLinePos >= 76) {
					out.write('\n');
					currentLinePos = 0;
				}
				bufferPos = 0;
			}
		} else {
			// Values above -5 are Base64 characters, -5 is white space
			if (decodabet[theByte & 0x007f] > -5) {
				buffer[bufferPos++] = (byte) theByte;
				// decodeBlock returns how many bytes it produced, and only that many are copied
				// from tempBuffer.
				if (bufferPos >= bufferSize) {
					final int len = Base64.decodeBlock(buffer, tempBuffer, options);
					out.write(tempBuffer, 0, len);
					bufferPos = 0;
				}
			} else if (decodabet[theByte & 0x007f] != -5)
				throw new IOException("Invalid character in Base64 data.");
		}
	}

	/**
	 * Calls {@link #write(int)} repeatedly until <var>len</var>
	 * bytes are written.
	 *
	 * @param theBytes array from which to read bytes
	 * @param off offset for array
	 * @param len max number of bytes to read into array
	 */
	@Override
	public final void write(byte[] theBytes, int off, int len) throws IOException {
		// Bytes are passed one at a time so that buffering, line breaks and whitespace skipping
		// stay in a single place.
		for (int i = 0; i < len; i++)
			write(theBytes[off + i]);
	}
}
