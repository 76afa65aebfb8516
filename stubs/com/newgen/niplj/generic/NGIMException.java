// Stand-in for the imaging library's checked exception.
package com.newgen.niplj.generic;

public class NGIMException extends Exception {
	public NGIMException(String message) {
		super(message);
	}
}
