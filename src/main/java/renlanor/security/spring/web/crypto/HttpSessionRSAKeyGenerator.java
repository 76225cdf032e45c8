/*
 * Gives each HTTP session its own RSAKeyGenerator, created on first use and kept as a session
 * attribute. The key and key-part methods are sent to that stored instance, so within one session
 * genPublicKey, genPrivateKey, getModulus and getPublicExponent all come from the same generator.
 * The no-argument methods find the session through HttpSessionUtil, and the request overload uses
 * only an existing session. Every method returns null when there is no session.
 */
package renlanor.security.spring.web.crypto;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import renlanor.security.core.crypto.AsymmetricKeyGenerator;
import renlanor.security.core.crypto.RSAKeyGenerator;
import renlanor.security.spring.web.util.session.HttpSessionUtil;

public class HttpSessionRSAKeyGenerator extends RSAKeyGenerator {

    /**
     * {@link RSAKeyGenerator}を保持するセッションスコープ属性の名前.
     */
    static final String SESSION_ATTRIBUTE_RSA_KEY_GENERATOR_NAME
            = HttpSessionRSAKeyGenerator.class.getName().concat(".RSA_KEY_GENERATOR");

    @Override
    public Key genKey() {
        return genKey(HttpSessionUtil.getSession());
    }

    public Key genKey(HttpServletRequest request) {
        // getSession(false) means no session is opened here; a request without one gets null.
        return genKey(request.getSession(false));
    }

    public Key genKey(HttpSession session) {
        AsymmetricKeyGenerator keyGenerator = getKeyGenerator(session);
        if (keyGenerator == null) {
            return null;
        }
        // The Key-typed genKey overloads return the public key; the private key is only available
        // through genPrivateKey.
        return keyGenerator.genPublicKey();
    }

    @Override
    public PublicKey genPublicKey() {
        AsymmetricKeyGenerator keyGenerator = getKeyGenerator(HttpSessionUtil.getSession());
        if (keyGenerator == null) {
            return null;
        }
        return keyGenerator.genPublicKey();
    }

    @Override
    public PrivateKey genPrivateKey() {
        AsymmetricKeyGenerator keyGenerator = getKeyGenerator(HttpSessionUtil.getSession());
        if (keyGenerator == null) {
            return null;
        }
        return keyGenerator.genPrivateKey();
    }

    @Override
    public String getModulus() {
        AsymmetricKeyGenerator keyGenerator = getKeyGenerator(HttpSessionUtil.getSession());
        if (keyGenerator == null) {
            return null;
        }
        // getKeyGenerator only ever creates RSAKeyGenerator instances, so the cast holds for any
        // generator it stored under this attribute name.
        return ((RSAKeyGenerator) keyGenerator).getModulus();
    }

    @Override
    public String getPublicExponent() {
        AsymmetricKeyGenerator keyGenerator = getKeyGenerator(HttpSessionUtil.getSession());
        if (keyGenerator == null) {
            return null;
        }
        return ((RSAKeyGenerator) keyGenerator).getPublicExponent();
    }

    protected synchronized AsymmetricKeyGenerator getKeyGenerator(HttpSession session) {

        if (session == null) {
            return null;
        }

        // The attribute under this name must hold an AsymmetricKeyGenerator, or this cast throws
        // ClassCastException.
        AsymmetricKeyGenerator keyGenerator
                = (AsymmetricKeyGenerator) session.getAttribute(
                        SESSION_ATTRIBUTE_RSA_KEY_GENERATOR_NAME);
        // Created on first use and reused afterwards; check and store run under this generator's
        // lock, so concurrent first calls share one.
        if (keyGenerator == null) {
            keyGenerator = new RSAKeyGenerator();
            session.setAttribute(SESSION_ATTRIBUTE_RSA_KEY_GENERATOR_NAME, keyGenerator);
        }
        return keyGenerator;
    }
}
