package renlanor.security.core.crypto;

/**
 * 16 진수 난수 생성기.
 * 
 */
public interface HexaDecimalGenerator
{
	/**
	 * Returns a string of random hexadecimal digits whose length is set by the implementation.
	 */
	public String genHexaDecimal();
}
