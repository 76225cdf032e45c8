/*
 * Declares a single method that returns one key.
 */
package renlanor.security.core.crypto;

import java.security.Key;

/**
 * 키 생성기
 * 
 */
public interface KeyGenerator
{
	public Key genKey();
}
