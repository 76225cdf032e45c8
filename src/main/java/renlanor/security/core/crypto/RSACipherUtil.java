/*
 * Encrypts strings with an RSA public key and decrypts them with the matching private key, both
 * taken from a pluggable AsymmetricKeyGenerator. encrypt and decrypt wrap the byte-array methods:
 * they add hex-then-Base64 text encoding around the cipher bytes and use UTF-8 on the plain side.
 * Every failure is rethrown as RuntimeException. The nested default generator makes one 2048-bit
 * key pair per instance, so text encrypted by one instance decrypts only with that instance or
 * with one given the same keys.
 */
package renlanor.security.core.crypto;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

public class RSACipherUtil implements CipherUtil
{
	/**
	 * This initializer runs before every constructor body, so a fresh key pair is generated even
	 * when a generator is then passed in and replaces it.
	 */
	AsymmetricKeyGenerator keyGenerator = new DefaultRSAKeyGenerator();
	
	public RSACipherUtil(AsymmetricKeyGenerator keyGenerator)
	{
		this.keyGenerator = keyGenerator;
	}

	public RSACipherUtil()
	{
	}

	public void setKeyGenerator(AsymmetricKeyGenerator keyGenerator)
	{
		this.keyGenerator = keyGenerator;
	}
	
	/**
	 * 암호화 순서는 다음과 같다.
	 * String -> byte[] (UTF-8) -> Encrypt (공개키) -> Hex Encoding (byte[] -> String) -> byte[] (UTF-8) -> Base64 Encoding.
	 */
	@Override
	public String encrypt(String plainText)
	{
		try
		{
			return Base64.encodeBase64String(Hex.encodeHexString(encryptToByteArray(plainText)).getBytes("UTF-8"));
		}
		catch (Throwable e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public byte[] encryptToByteArray(String plainText)
	{
		try
		{
			Key publicKey = keyGenerator.genPublicKey();
			
			// A new Cipher is created on each call, so concurrent callers such as main's threads
			// do not share cipher state; only the key generator is shared.
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// A single doFinal means the UTF-8 plaintext must fit in one RSA block, for example at
			// most 245 bytes with PKCS#1 v1.5 padding on a 2048-bit key; larger input throws.
			return cipher.doFinal(plainText.getBytes("UTF-8"));
		}
		catch (Throwable e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * 복호화 순서는 다음과 같다.
	 * Base64 Decoding -> byte[] (Hex Encoding된 데이터) -> (Hex) decode -> byte[] -> (RSA) decrypt (개인키) -> String (UTF-8).
	 */
	@Override
	public String decrypt(String encryptedText)
	{
		try
		{
			return new String(decryptToByteArray(encryptedText), "UTF-8");
		}
		catch (Throwable e)
		{
			throw new RuntimeException(e);
		}
	}

	public byte[] decryptToByteArray(String encryptedText)
	{
		try
		{
			Key privateKey = keyGenerator.genPrivateKey();
			
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);

			byte[] hexBytes = Base64.decodeBase64(encryptedText.getBytes("UTF-8"));
			// Hex.decodeHex rejects odd-length or non-hex text with a DecoderException, which the
			// catch turns into RuntimeException.
			return cipher.doFinal(Hex.decodeHex(new String(hexBytes, "UTF-8").toCharArray()));
		}
		catch (Throwable e)
		{
			throw new RuntimeException(e);
		}
	}

	public class DefaultRSAKeyGenerator implements AsymmetricKeyGenerator
	{
		private final KeyPairGenerator keyPairGenerator;
		private final KeyPair keyPair;
		private int keySize = 2048;

		public DefaultRSAKeyGenerator()
		{
			try
			{
				keyPairGenerator = KeyPairGenerator.getInstance("RSA");
				keyPairGenerator.initialize(keySize);
				keyPair = keyPairGenerator.genKeyPair();
			}
			catch (Throwable e)
			{
				throw new RuntimeException(e);
			}
		}

		@Override
		public Key genKey()
		{
			return genPublicKey();
		}

		@Override
		public PublicKey genPublicKey()
		{
			return keyPair.getPublic();
		}

		@Override
		public PrivateKey genPrivateKey()
		{
			return keyPair.getPrivate();
		}
	}
	
	public static void main(String[] args)
	{
		try
		{
			RSACipherUtil cipher = new RSACipherUtil();
			String encrypted = cipher.encrypt("1111");
			System.out.println(encrypted);
			String decrypted = cipher.decrypt(encrypted);
			System.out.println(decrypted);
			
			for(int i=0; i < 1000; i++)
			{
				Thread t = new CipherTest(cipher);
				t.start();
			}
		}
		catch (Throwable e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public static class CipherTest extends Thread
	{
		CipherUtil util;
		public CipherTest(CipherUtil util)
		{
			this.util = util;
		}

		@Override
		public void run()
		{
			String encrypted = util.encrypt("1111");
			System.out.println(encrypted);
			String decrypted = util.decrypt(encrypted);
			System.out.println(decrypted);
		}
	}

}
