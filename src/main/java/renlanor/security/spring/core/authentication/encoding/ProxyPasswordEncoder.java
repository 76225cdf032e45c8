/*
 * Adapts a PasswordEncryptor to Spring Security's PasswordEncoder, adding a salt from an optional
 * SaltSource when that source yields one.
 */
package renlanor.security.spring.core.authentication.encoding;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.util.Assert;

import renlanor.security.core.authentication.encryption.PasswordEncryptor;
import renlanor.security.core.authentication.encryption.salt.SaltSource;

public class ProxyPasswordEncoder implements PasswordEncoder {

	private PasswordEncryptor passwordEncryptor;
	private SaltSource saltSource;

	public ProxyPasswordEncoder(PasswordEncryptor passwordEncryptor) {
		Assert.notNull(passwordEncryptor, "passwordEncryptor cannot be null");
		this.passwordEncryptor = passwordEncryptor;
	}

	@Override
	public String encode(CharSequence rawPassword) {
		if(saltSource != null && saltSource.getSalt() != null) {
			// rawPassword must actually be a String, since it is cast rather than converted.
			return passwordEncryptor.encryptPw((String) rawPassword, saltSource.getSalt(), 0);
		}

		return passwordEncryptor.encryptPw((String) rawPassword);
	}

	@Override
	public boolean matches(CharSequence rawPassword, String encodedPassword) {
		if(rawPassword == null || encodedPassword == null) {
			return false;
		}

		// Matching re-encodes the raw password, so it only succeeds when encoding the same input
		// gives the same output, for example with a fixed salt.
		String encodedRawPassword = encode(rawPassword);
		if(encodedRawPassword == null) {
			return false;
		}

		// MessageDigest.isEqual compares every byte rather than stopping at the first difference.
		return MessageDigest.isEqual(encodedRawPassword.getBytes(StandardCharsets.UTF_8),
				encodedPassword.getBytes(StandardCharsets.UTF_8));
	}

	public void setSaltSource(SaltSource saltSource) {
		this.saltSource = saltSource;
	}
}
