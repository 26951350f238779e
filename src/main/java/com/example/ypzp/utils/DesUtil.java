/*
 * Encrypts a string with DES in CBC mode and returns it Base64-encoded on one line. A null text or
 * key, or any cipher error, gives an empty string.
 */
package com.example.ypzp.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {

	// DES/CBC/PKCS5Padding, key = first 8 UTF-8 bytes of key (zero-padded), IV = the same 8 bytes; Base64 NO_WRAP
	public static String encryptDES(String text, String key) {
		if (text == null || key == null) {
			return "";
		}
		try {
			// The length counts UTF-8 bytes, not characters: a key of Chinese characters takes 3
			// bytes each, so only the first two and part of the third count.
			byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"),
					new IvParameterSpec(keyBytes));
			// PKCS5 padding rounds up to the next multiple of 8, adding a whole block when the
			// text is already a multiple: 5 bytes become 8, 8 bytes become 16, which is 24 Base64
			// characters.
			byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
