/*
 * Checks DesUtil.encryptDES by decrypting its Base64 output with the JCE DES/CBC cipher, using the
 * key bytes as the IV too, for a key longer than 8 bytes and one shorter.
 */
package com.example.ypzp;

import static org.junit.Assert.assertEquals;

import com.example.ypzp.utils.DesUtil;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesUtilTest {
	/** DES/CBC/PKCS5Padding, key and IV = the key's first 8 UTF-8 bytes (zero-padded), Base64 without line breaks. */
	@Test
	public void encryptDesDecryptsBack() throws Exception {
		String text = "3f9a1c0e7b2d4a68令牌";
		for (String key : new String[] { "DES_KEY_PLACEHOLDER", "k1" }) {
			// Arrays.copyOf cuts the key to 8 bytes or pads it with zeros: "k1" gives its 2 bytes
			// followed by 6 zero bytes.
			byte[] k = Arrays.copyOf(key.getBytes("UTF-8"), 8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
			byte[] plain = cipher.doFinal(Base64.getDecoder().decode(DesUtil.encryptDES(text, key)));
			assertEquals(text, new String(plain, "UTF-8"));
		}
	}
}
