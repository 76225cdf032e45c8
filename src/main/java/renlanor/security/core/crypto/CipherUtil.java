/*
 * Contract for turning text into ciphertext text and back.
 */
package renlanor.security.core.crypto;

/**
 * 문자열 암호화/복호화 유틸.
 * 
 */
public interface CipherUtil
{
	public String encrypt(String plainText);

	public String decrypt(String encryptedText);
}
