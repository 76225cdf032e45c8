package renlanor.security.core.authentication.encryption;

/**
 * Hashes a password, alone or with a salt and an iteration count; the caller supplies it.
 */
public interface PasswordEncryptor {

	public String encryptPw(String password);

	/**
	 * The salted form takes its salt and iteration count from the caller.
	 */
	public String encryptPw(String password, String salt, int iterationCount);
}
