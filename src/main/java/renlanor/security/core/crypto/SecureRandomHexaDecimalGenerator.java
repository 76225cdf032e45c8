/*
 * Produces random lowercase hexadecimal strings of a configurable length, 32 by default, from a
 * SHA1PRNG SecureRandom. Each call draws 256 bytes, writes each as two hex digits, and cuts the
 * 512-character result to keyLength.
 */
package renlanor.security.core.crypto;

import java.security.SecureRandom;

/**
 * Secret key를 생성하기 위한 난수 Key 생성기. 16진수 문자열로 생성한다.
 * 
 */
public class SecureRandomHexaDecimalGenerator implements HexaDecimalGenerator {
  private final SecureRandom secureRandom;

  private int keyLength = 32;

  /**
   * 생성자
   */
  public SecureRandomHexaDecimalGenerator() {
    try {
      secureRandom = SecureRandom.getInstance("SHA1PRNG");
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * 생성자
   * 
   * @param keyLength
   *          생성되는 키의 길이. 16진수 기준으로 생성되는 키의 길이
   */
  public SecureRandomHexaDecimalGenerator(int keyLength) {
    this();
    this.keyLength = keyLength;
  }

  @Override
  public String genHexaDecimal() {
    try {
      byte[] bytes = new byte[256];
      secureRandom.nextBytes(bytes);
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < bytes.length; i++) {
        // Masking with 0xFF maps a negative byte into 0-255: for example, -1 becomes 255 and
        // prints as ff, and 0x0A prints as a, which the padding turns into 0a.
        String hex = Integer.toHexString(0xFF & bytes[i]);
        // 바이트마다 두 자리로 맞춘다
        if (hex.length() == 1) {
          sb.append('0');
        }
        sb.append(hex);
      }
      // keyLength must be between 0 and 512; a larger or negative value makes substring throw,
      // which surfaces as RuntimeException.
      return sb.substring(0, keyLength);
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  public static void main(String[] args) {
    System.out.println(new SecureRandomHexaDecimalGenerator().genHexaDecimal());
  }

  public void setKeyLength(int keyLength) {
    this.keyLength = keyLength;
  }
}
