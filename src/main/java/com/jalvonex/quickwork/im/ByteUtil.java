/*
 * Reads the length prefix that SocketClient writes before each frame.
 */
package com.jalvonex.quickwork.im;

public class ByteUtil {

	/** Reads a 4-byte big-endian int starting at offset. */
	public static int bytesToInt(byte[] bytes, int offset) {
		// Masking each byte with 0xff stops sign extension. Bytes 00 00 01 02 give 258, and
		// offset+3 must lie inside the array.
		return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
				| ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
	}
}
