/*
 * Keeps one password salt per HTTP session. The no-argument getSalt finds the current session
 * through HttpSessionUtil, and the request overload uses only an existing session; both then call
 * the session overload. That overload reads the salt from a session attribute and, when it is
 * absent, creates one with the injected SaltGenerator and stores it, so later calls in the same
 * session return the same value. When there is no session, the result is null and nothing is
 * generated.
 */
package renlanor.security.spring.web.authentication.dao;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

import renlanor.security.core.authentication.encryption.salt.SaltGenerator;
import renlanor.security.core.authentication.encryption.salt.SaltSource;
import renlanor.security.spring.web.util.session.HttpSessionUtil;

public class HttpSessionSaltSource implements SaltSource {

    private static final Logger log = LoggerFactory.getLogger(HttpSessionSaltSource.class);

    /**
     * Salt値を保持するセッションスコープ属性の名前.
     */
    static final String SESSION_ATTRIBUTE_SALT_TOKEN_NAME
            = HttpSessionSaltSource.class.getName().concat(".SALT_SOURCE");

    private SaltGenerator saltGenerator;

    public HttpSessionSaltSource(SaltGenerator saltGenerator) {
        Assert.notNull(saltGenerator, "saltGenerator cannot be null");
        this.saltGenerator = saltGenerator;
    }

    @Override
    public String getSalt() {
        String salt = getSalt(HttpSessionUtil.getSession());
        // A null here means no session was found, or the generator itself produced null, because
        // the session overload otherwise creates and stores a salt.
        if (salt == null && log.isDebugEnabled()) {
            log.debug("password salt not found in session.");
        }
        return salt;
    }

    /**
     * 与えられた{@code request}からSalt値を生成または取得します。
     *
     * <p>
     * Salt値はセッションスコープの属性として{@code request}から取得されます。<br>
     * 取得できない場合はSalt値を生成してから対象のセッションスコープの属性に以下の属性名で保持します。
     * <ul>
     *   <li>{@code SESSION_ATTRIBUTE_SALT_TOKEN_NAME}</li>
     * </ul>
     * @param request クライアントのリクエスト
     * @return Salt値
     */
    public String getSalt(HttpServletRequest request) {
        // getSession(false) means asking for a salt never opens a session, so a request without
        // one gets null.
        HttpSession session = request.getSession(false);
        return getSalt(session);
    }

    /**
     * 与えられた{@code session}からSalt値を生成または取得します。
     *
     * <p>
     * Salt値はセッションスコープの属性として{@code session}から取得されます。<br>
     * 取得できない場合はSalt値を生成してから対象のセッションスコープの属性に以下の属性名で保持します。
     * <ul>
     *   <li>{@code SESSION_ATTRIBUTE_SALT_TOKEN_NAME}</li>
     * </ul>
     * @param session セッション
     * @return Salt値
     */
    public String getSalt(HttpSession session) {

        if (session == null) {
            return null;
        }

        // The lock is on this source object, shared by every session it serves, so two first calls
        // on one session cannot store different salts.
        synchronized (this) {
            String salt = (String) session.getAttribute(SESSION_ATTRIBUTE_SALT_TOKEN_NAME);
            if (salt == null) {
                salt = saltGenerator.genSalt();
                session.setAttribute(SESSION_ATTRIBUTE_SALT_TOKEN_NAME, salt);
            }
            return salt;
        }
    }

}
