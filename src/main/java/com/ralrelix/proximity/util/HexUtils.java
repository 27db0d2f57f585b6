/*
 * Converts byte arrays to upper-case hex, used for payloads and frame keys; toHexString is an
 * alias for toHex, and an empty array gives an empty string.
 */
package com.ralrelix.proximity.util;

public final class HexUtils {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();
	
	private HexUtils() {
	}
	
	/** Two upper-case hex digits per byte, read unsigned, in array order, without separators. */
	public static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF before the shift stops sign extension: byte -1 gives index 15 for
			// both digits, "FF", never a negative index.
			chars[2 * i] = DIGITS[(bytes[i] & 0xFF) >>> 4];
			chars[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
		}
		return new String(chars);
	}
	
	public static String toHexString(byte[] bytes) {
		return toHex(bytes);
	}
}
