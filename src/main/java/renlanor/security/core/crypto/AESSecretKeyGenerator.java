/*
 * Derives an AES key with PBKDF2WithHmacSHA1 from a random hex salt and a random hex pass phrase,
 * both fixed at construction, so every genKey call on one instance gives the same key. The getters
 * hand out exactly the inputs a client needs to derive that key itself.
 */
package renlanor.security.core.crypto;

import java.security.Key;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * AES 키 생성기. salt(key), pass phrase, iteration count 는 생성 시에 정해지고,
 * 키는 그 값들로 PBKDF2WithHmacSHA1 을 써서 만든 128 bit AES 키이다.
 * 
 */
public class AESSecretKeyGenerator implements KeyGenerator {
  private int keySize = 128;
  private int iterationCount = 1000;
  private final String key;
  private final String passPhrase;

  public AESSecretKeyGenerator() {
    HexaDecimalGenerator generator = new SecureRandomHexaDecimalGenerator();
    key = generator.genHexaDecimal();
    passPhrase = generator.genHexaDecimal();
  }

  @Override
  public Key genKey() {
    try {
      // The salt is hex-decoded to bytes, but the pass phrase is used as its hex characters;
      // keySize is in bits, so 128 gives a 16-byte key.
      PBEKeySpec spec = new PBEKeySpec(passPhrase.toCharArray(),
          Hex.decodeHex(key.toCharArray()), iterationCount, keySize);
      byte[] encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
      return new SecretKeySpec(encoded, "AES");
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  public String getKey() {
    return key;
  }

  public String getPassPhrase() {
    return passPhrase;
  }

  public int getIterationCount() {
    return iterationCount;
  }
}
