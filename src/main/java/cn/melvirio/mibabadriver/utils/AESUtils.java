/*
 * Encrypts a string with AES under a fixed 16-byte key, which means AES-128, and returns the
 * result as single-line Base64.
 */
package cn.melvirio.mibabadriver.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密，用于接口的 token 参数：AES/ECB/PKCS5Padding，16 字节密钥 KEY，
 * 明文按 UTF-8 编码，密文以 Base64（不换行）输出。
 */
public class AESUtils {

	public static final String KEY = "MelvirioDriver16";

	/** null 按空串加密 */
	public static String encode(String content) {
		if (content == null) {
			content = "";
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			// PKCS5 padding always adds 1 to 16 bytes. An empty string gives one 16-byte block (24
			// Base64 chars); a 16-byte text gives 32 bytes (44 chars).
			byte[] bytes = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
