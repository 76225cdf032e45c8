package renlanor.security.core.crypto;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Holds one RSA key pair, either random or rebuilt from encoded values. modulus and publicExponent
 * keep the Base64-of-hex form meant for clients.
 */
public class RSAKeyGenerator implements AsymmetricKeyGenerator {
  private int keySize = 2048;
  private String modulus;
  private String publicExponent;
  private KeyPair keyPair;

  /**
   * Random 한 키를 생성하는 생성자 단, 사용자는 modulus, publicExponent를 클라이언트에게 전달해야 한다.
   */
  public RSAKeyGenerator() {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      // keySize is read only here, during construction, so a later setKeySize never changes this
      // pair.
      generator.initialize(keySize);
      
      keyPair = generator.genKeyPair();

      RSAPublicKeySpec publicKeySpec = KeyFactory.getInstance("RSA").getKeySpec(
              keyPair.getPublic(), RSAPublicKeySpec.class);

      // The BigInteger becomes lowercase hex text, then Base64. For example, 255 becomes "ff" and
      // then "ZmY=". The fixed-key constructor reverses this.
      modulus = Base64.encodeBase64String(publicKeySpec.getModulus().toString(16).getBytes());
      publicExponent = Base64.encodeBase64String(publicKeySpec.getPublicExponent().toString(16)
          .getBytes());
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * 고정된 키값들을 가지고 키를 생성하는 생성자. 클라이언트와의 보안상의 이슈를 고려하여야 한다.
   * 
   * @param modulus
   *          인코딩된 공개키 Base64인코딩 같은 모듈러스값
   * @param publicExponent
   *          인코딩된 공개키 Base64인코딩 같은 공개 지수값
   * @param privateModulus
   *          인코딩된 개인키 Base64인코딩 같은 공개키와 같은 모듈러스값
   * @param privateExponent
   *          인코딩된 개인키 Base64인코딩 같은 개인 지수값
   */
  public RSAKeyGenerator(String modulus, String publicExponent, String privateModulus,
      String privateExponent) {
    try {
      // Stored exactly as passed, so getModulus and getPublicExponent return the caller's strings
      // unchanged.
      this.modulus = modulus;
      this.publicExponent = publicExponent;

      // Each value is Base64-decoded to UTF-8 text and parsed as radix 16. Non-hex text throws
      // NumberFormatException, which is rethrown as RuntimeException.
      PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
              new BigInteger(new String(Base64.decodeBase64(modulus), "UTF-8"), 16),
              new BigInteger(new String(Base64.decodeBase64(publicExponent), "UTF-8"), 16)));

      PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(
              new BigInteger(new String(Base64.decodeBase64(privateModulus), "UTF-8"), 16),
              new BigInteger(new String(Base64.decodeBase64(privateExponent), "UTF-8"), 16)));

      keyPair = new KeyPair(publicKey, privateKey);
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public Key genKey() {
    return genPublicKey();
  }

  @Override
  public PublicKey genPublicKey() {
    return keyPair.getPublic();
  }

  @Override
  public PrivateKey genPrivateKey() {
    return keyPair.getPrivate();
  }

  /**
   * Affects only the value returned by getKeySize. The pair built in the constructor keeps its
   * size.
   */
  public void setKeySize(int keySize) {
    this.keySize = keySize;
  }

  public int getKeySize() {
    return keySize;
  }

  public String getModulus() {
    return modulus;
  }

  public String getPublicExponent() {
    return publicExponent;
  }
}
