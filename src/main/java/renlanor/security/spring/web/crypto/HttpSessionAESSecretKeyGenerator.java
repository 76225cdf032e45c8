/*
 * Gives each HTTP session its own AESSecretKeyGenerator, kept as a session attribute. genKey,
 * getKey, getPassPhrase and getIterationCount are all answered by that per-session instance, so
 * values read in one session come from the same generator. The no-argument methods find the
 * session through HttpSessionUtil, and the request overload uses only an existing session.
 * getKeyGenerator creates and stores the instance the first time a session asks. With no session,
 * the object-returning methods give null and getIterationCount gives 0.
 */
package renlanor.security.spring.web.crypto;

import java.security.Key;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import renlanor.security.core.crypto.AESSecretKeyGenerator;
import renlanor.security.spring.web.util.session.HttpSessionUtil;

public class HttpSessionAESSecretKeyGenerator
        extends AESSecretKeyGenerator {

    /**
     * {@link AESSecretKeyGenerator}を保持するセッションスコープ属性の名前.
     */
    static final String SESSION_ATTRIBUTE_AES_SECRET_KEY_GENERATOR_NAME
            = HttpSessionAESSecretKeyGenerator.class.getName().concat(".AES_SECRET_KEY_GENERATOR");

    @Override
    public Key genKey() {
        return genKey(HttpSessionUtil.getSession());
    }

    public Key genKey(HttpServletRequest request) {
        // getSession(false) means a key request never opens a session; a request without one gets
        // null.
        return genKey(request.getSession(false));
    }

    public Key genKey(HttpSession session) {

        // A null generator only happens when there is no session, because getKeyGenerator
        // otherwise creates one.
        AESSecretKeyGenerator keyGenerator = getKeyGenerator(session);
        if (keyGenerator == null) {
            return null;
        }
        return keyGenerator.genKey();
    }

    @Override
    public String getKey() {
        AESSecretKeyGenerator keyGenerator = getKeyGenerator(HttpSessionUtil.getSession());
        if (keyGenerator == null) {
            return null;
        }
        return keyGenerator.getKey();
    }

    @Override
    public String getPassPhrase() {
        AESSecretKeyGenerator keyGenerator = getKeyGenerator(HttpSessionUtil.getSession());
        if (keyGenerator == null) {
            return null;
        }
        return keyGenerator.getPassPhrase();
    }

    @Override
    public int getIterationCount() {
        AESSecretKeyGenerator keyGenerator = getKeyGenerator(HttpSessionUtil.getSession());
        if (keyGenerator == null) {
            // Without a session the count is 0, because an int result cannot be null.
            return 0;
        }
        return keyGenerator.getIterationCount();
    }

    protected synchronized AESSecretKeyGenerator getKeyGenerator(HttpSession session) {

        if (session == null) {
            return null;
        }

        // The attribute under this name must hold an AESSecretKeyGenerator, or the cast throws
        // ClassCastException.
        AESSecretKeyGenerator keyGenerator
                = (AESSecretKeyGenerator) session.getAttribute(
                        SESSION_ATTRIBUTE_AES_SECRET_KEY_GENERATOR_NAME);
        // Created on first use and reused afterwards; check and store run under this generator's
        // lock, so concurrent first calls share one.
        if (keyGenerator == null) {
            keyGenerator = new AESSecretKeyGenerator();
            session.setAttribute(SESSION_ATTRIBUTE_AES_SECRET_KEY_GENERATOR_NAME, keyGenerator);
        }
        return keyGenerator;
    }

}
