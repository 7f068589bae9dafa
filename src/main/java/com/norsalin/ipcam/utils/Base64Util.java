package com.norsalin.ipcam.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of a text as the account server expects it: the text's bytes in the given charset,
 * standard alphabet, padded, on one line.
 */
public class Base64Util {

	public static String encode(String text, String charset) {
		try {
			return Base64.encodeToString(text.getBytes(charset), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
