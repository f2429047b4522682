/*
 * Encrypts and decrypts short strings with AES, using a key derived from a passphrase. encrypt
 * turns the cipher bytes into lowercase hex, two digits per byte. decrypt parses that hex back
 * into bytes before deciphering, so the same passphrase must be given to both.
 */
package selrilor;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/* 注册信息的加密与解密: AES, 密钥取自口令的 MD5, 密文为十六进制文本; 同一明文总得同一密文 */
public class CipherUtil {
	private static Cipher cipher(String key, int mode) throws Exception {
		// An MD5 digest is always 16 bytes, so the AES key has the same length whatever the
		// passphrase is.
		byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "AES"));
		return c;
	}

	public static String encrypt(String key, String text) throws Exception {
		StringBuffer buf = new StringBuffer();
		for (byte b : cipher(key, Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")))
			buf.append(String.format("%02x", b & 0xff));
		return buf.toString();
	}

	public static String decrypt(String key, String text) throws Exception {
		// Two hex digits make one byte, so "0aff" gives {0x0a, (byte) 0xff}. A trailing odd digit
		// is dropped, and a non-hex pair throws NumberFormatException.
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		// A wrong passphrase or altered text normally fails the padding check and throws instead
		// of returning text.
		return new String(cipher(key, Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
	}
}
