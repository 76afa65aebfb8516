// Stand-in for the maker's password decoder: the transaction server stand-in stores HCP passwords as Base64 of their UTF-8 bytes.
package com.newgen.omni.jts.security;

import java.util.Base64;

public class JTSSecurity {
	public static byte[] decode(String text) {
		return Base64.getDecoder().decode(text);
	}
}
