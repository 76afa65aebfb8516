// Stand-in for the maker's key encoder: Base64 text of the bytes, and its exact inverse.
package com.newgen.omni.jts.security;

import java.util.Base64;

public class EncodeImage {
	public static StringBuffer encodeImageData(byte[] data) {
		return new StringBuffer(Base64.getEncoder().encodeToString(data));
	}

	public static byte[] decodeImageData(String text) {
		return Base64.getDecoder().decode(text);
	}
}
