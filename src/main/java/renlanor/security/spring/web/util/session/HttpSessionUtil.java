/*
 * Looks up the HttpSession of the request bound to the current thread through Spring's
 * RequestContextHolder, returning null when no request is bound.
 */
package renlanor.security.spring.web.util.session;

import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class HttpSessionUtil {

    /**
     * 현재 HttpSession을 구한다.
     * @return HttpSession
     */
    public static HttpSession getSession() {
        HttpSession session = null;

        // getRequestAttributes returns null outside a request, and this check guards
        // currentRequestAttributes, which throws IllegalStateException in that case.
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        if (requestAttributes != null) {
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder
                    .currentRequestAttributes();
            if (servletRequestAttributes != null) {
                // getSession() without arguments creates a session when none exists yet.
                session = servletRequestAttributes.getRequest().getSession();
            }
        }

        return session;
    }
}
