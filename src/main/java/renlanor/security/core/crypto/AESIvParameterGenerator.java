/*
 * Holds one random IV per instance, drawn as 32 hex characters, and decodes it on each call into a
 * 16-byte IvParameterSpec, the AES block size.
 */
package renlanor.security.core.crypto;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Hex;

/**
 * AES IV 생성기. IV 는 생성 시에 정해지는 16진수 문자열이다.
 * 
 */
public class AESIvParameterGenerator {
  private final String iv = new SecureRandomHexaDecimalGenerator().genHexaDecimal();

  public AlgorithmParameterSpec genSpec() {
    try {
      return new IvParameterSpec(Hex.decodeHex(iv.toCharArray()));
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  public String getIv() {
    return iv;
  }
}
