package renlanor.security.core.authentication.encryption.salt;

/**
 * Gives the salt to hash a password with, or null for none.
 */
public interface SaltSource {

	public String getSalt();
}
