package renlanor.security.core.authentication.encryption.salt;

/**
 * Makes a new salt value; the caller supplies it.
 */
public interface SaltGenerator {

	/**
	 * Each call is meant to give a fresh value, kept with its hash.
	 */
	public String genSalt();
}
