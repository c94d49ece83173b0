/*
 * A static wrapper over the encoder in java.util.Base64.
 */
package codec;

import java.util.Base64;

/**
 * Standard Base64 (with padding, no line breaks).
 */
public class Base64Encoder {

	public static byte[] encode(byte[] data) {
		// Returns a new array in which every 3 input bytes become 4 output characters.
		return Base64.getEncoder().encode(data);
	}
}
