/*
 * Supplies an RSA key pair built from four constant Base64 strings, so every instance holds the
 * same keys, and includes a main that produces new strings in the matching format. The constructor
 * hands the constants to the parent's fixed-key constructor. That constructor Base64-decodes each
 * one, reads the bytes as UTF-8 hexadecimal text, and builds the public and private keys from the
 * modulus and exponent pairs.
 */
package renlanor.security.core.crypto;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 고정 키를 위한 RSA 공개키, 개인키 생성 유틸.
 * 
 */
public class FixedRSAKeyGenerator extends RSAKeyGenerator
{
	/**
	 * Both modulus constants hold the same text because an RSA public key and its private key
	 * share one modulus; the parent still decodes each one separately.
	 */
	static final String modulus = "ODU1YWE2YmJmMGI2NGIwN2I3NDc0NzI1ZGU0YWFmMDExMzI3M2VlOWQwZWRhM2RiMmVhZmExYmE1ZWZjZGNlNjI0NGZhODY2ODliZDlhN2Q3NWNlNDk5ODZkMzUyMmY0YmQwODRmYzM1ZGQ4NjIxYzYwNDM2NzMxMTcxMTI2N2Q5NDM4N2YzNzkxNTcwMGE5ZjE5NWUzODFmNTcwNzFmYzk3MGFiY2NhYjIyZGYzZTlmMTQxYzRlMWYxODgxYTdmNjA4NzYyOTNhMGFlMTYyODMzODYxMTllOTRhODNjMTdlYjQ0NTg1NTk0NzU2NDI2NmNjYzE5MDcwZTI2NmUxZA==";

	static final String publicExponent = "MTAwMDE=";

	static final String privateModulus = "ODU1YWE2YmJmMGI2NGIwN2I3NDc0NzI1ZGU0YWFmMDExMzI3M2VlOWQwZWRhM2RiMmVhZmExYmE1ZWZjZGNlNjI0NGZhODY2ODliZDlhN2Q3NWNlNDk5ODZkMzUyMmY0YmQwODRmYzM1ZGQ4NjIxYzYwNDM2NzMxMTcxMTI2N2Q5NDM4N2YzNzkxNTcwMGE5ZjE5NWUzODFmNTcwNzFmYzk3MGFiY2NhYjIyZGYzZTlmMTQxYzRlMWYxODgxYTdmNjA4NzYyOTNhMGFlMTYyODMzODYxMTllOTRhODNjMTdlYjQ0NTg1NTk0NzU2NDI2NmNjYzE5MDcwZTI2NmUxZA==";

	static final String privateExponent = "NjI4YTc2MjJmMmUxMDFkODk1Y2E4OWZjYTVhMmIyNjcyY2VjMTc0NTU4MmEwMmE2Zjg3Y2I4MTlhYzBmNTY3Yzg5ZTA4MzI0MjIyYzg1NzhhODEwZTNiOTRiMTliNGQ2ZmNjOGEzODg0ZTU0OTM0YjNjYTcxMjFkZTg1OWI4MDI4MjZhZGU3YzRkNWQ2MjRmYWZkMTRkMzNkOTg3ZmI1YzA4ODdiZmZlYjZhYWQ5ZDAxODhmNGJhYmQ2YjJmMjZjMjZkOGY4Yjk1YWJkZTIzZDM3ZjI4NWRhMGYzZDhmZGE4NzA4ZjkyMzI2MzU1ZTYxMGJhNWI3MDFlOGE4YjdkMQ==";
	
	/**
	 * 고정키를 가지고 있는 생성자.
	 */
	public FixedRSAKeyGenerator()
	{
		// If a constant is not valid Base64 of hex digits, the parent throws RuntimeException
		// here, at construction time.
		super(modulus, publicExponent, privateModulus, privateExponent);
	}
	
	
	public static void main(String[] args)
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048); 
			KeyPair keyPair = generator.genKeyPair();
			RSAPublicKeySpec publicKeySpec = KeyFactory.getInstance("RSA").getKeySpec(keyPair.getPublic(), RSAPublicKeySpec.class);
			// toString(16) gives lowercase hex with no sign or padding. Hex digits are ASCII, so
			// getBytes() with the default charset yields the same bytes the parent decodes as
			// UTF-8. The printed strings can therefore replace the constants directly.
			String modulus = Base64.encodeBase64String(publicKeySpec.getModulus().toString(16).getBytes());
			String publicExponent = Base64.encodeBase64String(publicKeySpec.getPublicExponent().toString(16).getBytes());
			// These locals shadow the static constants, so the lines printed here are from the new
			// pair, in the same order as the constants are declared.
			System.out.println(modulus);
			System.out.println(publicExponent);
			RSAPrivateKeySpec privateKeySpec = KeyFactory.getInstance("RSA").getKeySpec(keyPair.getPrivate(), RSAPrivateKeySpec.class);
			String privateModulus = Base64.encodeBase64String(privateKeySpec.getModulus().toString(16).getBytes());
			String privateExponent = Base64.encodeBase64String(privateKeySpec.getPrivateExponent().toString(16).getBytes());
			System.out.println(privateModulus);
			System.out.println(privateExponent);
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e);
		}
	}
}
