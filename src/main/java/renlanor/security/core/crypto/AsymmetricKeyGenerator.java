package renlanor.security.core.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 공개키, 개인키 쌍을 주는 키 생성기.
 * 
 */
public interface AsymmetricKeyGenerator extends KeyGenerator
{
	/**
	 * Both keys must come from one pair for decryption to work.
	 */
	public PublicKey genPublicKey();

	public PrivateKey genPrivateKey();
}
