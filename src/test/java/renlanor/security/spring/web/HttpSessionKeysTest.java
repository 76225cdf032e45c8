/*
 * Checks that the RSA key pair, AES key and passphrase, AES IV and password salt are each kept per
 * HTTP session and reached through the request bound to the current thread. Each test binds a
 * fresh mock session through RequestContextHolder, and the no-argument getters then read that
 * bound request's session. Within one session repeated calls give the same values; a second
 * session gets different ones. With no session, or nothing bound, the generators return null, or 0
 * for the iteration count. The salt test shows that a hash made in one session only matches while
 * that session's salt is in force.
 */
package renlanor.security.spring.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import renlanor.security.core.authentication.encryption.PasswordEncryptor;
import renlanor.security.core.crypto.RSACipherUtil;
import renlanor.security.spring.core.authentication.encoding.ProxyPasswordEncoder;
import renlanor.security.spring.web.authentication.dao.HttpSessionSaltSource;
import renlanor.security.spring.web.crypto.HttpSessionAESIvParameterGenerator;
import renlanor.security.spring.web.crypto.HttpSessionAESSecretKeyGenerator;
import renlanor.security.spring.web.crypto.HttpSessionRSAKeyGenerator;

class HttpSessionKeysTest {

    /**
     * These instances are shared by every call in a test, yet give different keys for different
     * sessions, so the keys are kept per session and not in the generators themselves.
     */
    private final HttpSessionRSAKeyGenerator rsa = new HttpSessionRSAKeyGenerator();
    private final HttpSessionAESSecretKeyGenerator aes = new HttpSessionAESSecretKeyGenerator();
    private final HttpSessionAESIvParameterGenerator iv = new HttpSessionAESIvParameterGenerator();

    @AfterEach
    void unbind() {
        // RequestContextHolder keeps its attributes per thread across tests, so without this reset
        // a later test, such as the no-session one, would still see the previous test's session.
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * Builds a request with a new empty session and binds it as the current request, so
     * no-argument calls use this session until the next bind or reset.
     */
    private static MockHttpServletRequest bindNewSession() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(new MockHttpSession());
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        return request;
    }

    /**
     * Joins every session-held value into one string, so a single equality check covers all five
     * at once.
     */
    private String keys() {
        return rsa.getModulus() + rsa.getPublicExponent() + aes.getKey() + aes.getPassPhrase() + iv.getIv();
    }

    @Test
    void generatorsAreKeptPerSession() {
        MockHttpServletRequest first = bindNewSession();
        String firstKeys = keys();
        assertEquals(firstKeys, keys());
        // The iteration count is 1000 once a session is bound; without one, the no-session test
        // shows it is 0.
        assertEquals(1000, aes.getIterationCount());
        // The no-argument form resolves to the bound request, so it must equal the call that names
        // that request explicitly.
        assertEquals(aes.genKey(), aes.genKey(first));
        // The key can also be looked up from the session object directly, and it matches the bound
        // public key.
        assertEquals(rsa.genPublicKey(), rsa.genKey(first.getSession()));
        assertNotNull(iv.genSpec(first));
        // Round trip through the session's RSA key pair: text encrypted with one RSACipherUtil is
        // decrypted by a second one built on the same generator.
        String encrypted = new RSACipherUtil(rsa).encrypt("1111");
        assertEquals("1111", new RSACipherUtil(rsa).decrypt(encrypted));

        // Binding a new session replaces the bound request, but `first` keeps its own session, so
        // both can be compared.
        MockHttpServletRequest second = bindNewSession();
        assertNotEquals(rsa.genKey(first), rsa.genKey(second));
        assertNotEquals(firstKeys, keys());
        assertNotEquals(aes.genKey(first), aes.genKey(second));
    }

    @Test
    void noSessionGivesNothing() {
        // This request has no session, and the reset leaves nothing bound, so both the per-request
        // and the no-argument calls have nothing to read.
        MockHttpServletRequest request = new MockHttpServletRequest();
        assertNull(rsa.genKey(request));
        assertNull(aes.genKey(request));
        assertNull(iv.genSpec(request));
        assertNull(rsa.genPublicKey());
        assertNull(rsa.genPrivateKey());
        assertNull(rsa.getModulus());
        assertNull(aes.getKey());
        assertEquals(0, aes.getIterationCount());
        assertNull(iv.getIv());
        assertNull(iv.genSpec());
    }

    @Test
    void passwordMatchesOnlyWithTheSaltOfItsSession() {
        // Stub encryptor: the unsalted form hashes the password alone, and the salted form hashes
        // salt followed by password and ignores the iteration count. This makes every expected
        // hash easy to compute.
        ProxyPasswordEncoder encoder = new ProxyPasswordEncoder(new PasswordEncryptor() {
            public String encryptPw(String password) { return DigestUtils.sha256Hex(password); }
            public String encryptPw(String password, String salt, int iterationCount) { return DigestUtils.sha256Hex(salt + password); }
        });
        // Each new session gets a fresh random UUID as its salt, so two sessions never share a
        // salt in practice.
        HttpSessionSaltSource saltSource = new HttpSessionSaltSource(() -> UUID.randomUUID().toString());
        encoder.setSaltSource(saltSource);

        // without a session no salt is used
        String unsalted = encoder.encode("secret");
        assertEquals(DigestUtils.sha256Hex("secret"), unsalted);

        MockHttpServletRequest first = bindNewSession();
        // With a session bound, the encoder uses that session's salt, and the salt source's
        // no-argument getter returns the same salt.
        String encoded = encoder.encode("secret");
        assertEquals(saltSource.getSalt(first), saltSource.getSalt());
        assertTrue(encoder.matches("secret", encoded));
        assertFalse(encoder.matches("other", encoded));
        // A null raw password does not match and does not throw.
        assertFalse(encoder.matches(null, encoded));

        bindNewSession();
        // The new session brings a new salt, so re-hashing "secret" gives a different value from
        // the stored hash.
        assertFalse(encoder.matches("secret", encoded));
        assertNull(saltSource.getSalt(new MockHttpServletRequest()));
    }
}
