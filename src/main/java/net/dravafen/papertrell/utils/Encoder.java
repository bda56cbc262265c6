package net.dravafen.papertrell.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * URL-encodes values that are stored and decoded again on read.
 */
public class Encoder {

	public static String utf8Encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
