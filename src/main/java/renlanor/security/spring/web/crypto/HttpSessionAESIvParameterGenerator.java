/*
 * Gives each HTTP session its own AESIvParameterGenerator, created and stored as a session
 * attribute on first use. genSpec and getIv are passed to that per-session instance rather than
 * answered from this object's inherited state. The no-argument methods find the session through
 * HttpSessionUtil, and the request overload uses only an existing session. Every path returns null
 * when there is no session.
 */
package renlanor.security.spring.web.crypto;

import java.security.spec.AlgorithmParameterSpec;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import renlanor.security.core.crypto.AESIvParameterGenerator;
import renlanor.security.spring.web.util.session.HttpSessionUtil;

public class HttpSessionAESIvParameterGenerator extends AESIvParameterGenerator {

    /**
     * {@link AESIvParameterGenerator}を保持するセッションスコープ属性の名前.
     */
    static final String SESSION_ATTRIBUTE_AES_IV_PARAMETER_GENERATOR_NAME
            = HttpSessionAESIvParameterGenerator.class.getName().concat(".AES_IV_PARAMETER_GENERATOR");

    @Override
    public AlgorithmParameterSpec genSpec() {
        return genSpec(HttpSessionUtil.getSession());
    }

    public AlgorithmParameterSpec genSpec(HttpServletRequest request) {
        // getSession(false) means no session is ever created here; a request without one gets
        // null.
        return genSpec(request.getSession(false));
    }

    public AlgorithmParameterSpec genSpec(HttpSession session) {
        AESIvParameterGenerator parameterGenerator = getParameterGenerator(session);
        if (parameterGenerator == null) {
            return null;
        }
        // Each call goes to the session's stored generator, so IVs in one session come from a
        // single instance.
        return parameterGenerator.genSpec();
    }

    @Override
    public String getIv() {
        AESIvParameterGenerator parameterGenerator
                = getParameterGenerator(HttpSessionUtil.getSession());
        if (parameterGenerator == null) {
            return null;
        }
        return parameterGenerator.getIv();
    }

    protected synchronized AESIvParameterGenerator getParameterGenerator(HttpSession session) {

        if (session == null) {
            return null;
        }

        // Whatever is stored under this name must be an AESIvParameterGenerator, or the cast
        // throws ClassCastException.
        AESIvParameterGenerator parameterGenerator
                = (AESIvParameterGenerator) session.getAttribute(
                        SESSION_ATTRIBUTE_AES_IV_PARAMETER_GENERATOR_NAME);
        // Created on first use; check and store run under this generator's lock, so concurrent
        // first requests share one instance.
        if (parameterGenerator == null) {
            parameterGenerator = new AESIvParameterGenerator();
            session.setAttribute(SESSION_ATTRIBUTE_AES_IV_PARAMETER_GENERATOR_NAME, parameterGenerator);
        }
        return parameterGenerator;
    }

}
