/*
 * Decides on each login whether going over the session maximum throws or expires older sessions,
 * based on a boolean request parameter. It keeps a second, exception-throwing strategy built on
 * the same registry and service. onAuthentication hands the request to that strategy when the
 * parameter is true and otherwise runs its own non-throwing logic. setMaximumSessions and
 * setMessageSource are forwarded to both objects so their limits and messages match. This object's
 * own exception flag may only be false.
 */
package renlanor.security.spring.web.authentication.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.context.MessageSource;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;

import renlanor.security.session.service.SessionRegistryService;

/**
 * セッション最大数超過時の処理について以下のように制御します。<br>
 * <ul>
 *   <li>例外送出</li>
 *   <li>古いセッションの破棄</li>
 * </ul>
 * <p>
 * リクエストに以下の四角内のパラメータ名で送信された値で処理を制御します。<br>
 * <ul>
 *   <li>{@code exceptionIfMaximumExceeded}</li>
 * </ul>
 *
 */
public class ConditionalConcurrentSessionControlAuthenticationPersistStrategy
        extends ConcurrentSessionControlAuthenticationPersistStrategy {

    /**
     * セッション最大数超過時に例外を送出するか否かを制御するのに使用するリクエストパラメータ名.<br>
     * デフォルトは<code>exceptionIfMaximumExceeded</code>。
     */
    private String exceptionIfMaximumExceededParameterName = "exceptionIfMaximumExceeded";

    /**
     * Only the overridden setters below reach this delegate. Other setters, such as
     * setSessionRegistryService or setPreventRefreshLastRequestByManual, change only this
     * instance.
     */
    private ConcurrentSessionControlAuthenticationExceptionPersistStrategy exceptionStrategy;

    public ConditionalConcurrentSessionControlAuthenticationPersistStrategy(SessionRegistry sessionRegistry) {
        super(sessionRegistry);
        // The delegate built here has no registry service and gets none later, so sessions on its
        // path are never expired in a store; on that path it only throws.
        exceptionStrategy = new ConcurrentSessionControlAuthenticationExceptionPersistStrategy(sessionRegistry);
    }

    public ConditionalConcurrentSessionControlAuthenticationPersistStrategy(SessionRegistry sessionRegistry,
            SessionRegistryService<SessionInformation> sessionRegistryService) {
        super(sessionRegistry, sessionRegistryService);
        exceptionStrategy = new ConcurrentSessionControlAuthenticationExceptionPersistStrategy(sessionRegistry, sessionRegistryService);
    }

    protected boolean isExceptionIfMaximumExceeded(HttpServletRequest request) {
        // Only a value BooleanUtils can parse counts. For example, "true", "yes" or "on" (any
        // case) give true, while a missing parameter or "abc" (null from toBooleanObject) gives
        // false.
        String exceptionIfMaximumExceededParameter = request.getParameter(exceptionIfMaximumExceededParameterName);
        if (exceptionIfMaximumExceededParameter == null
                || BooleanUtils.toBooleanObject(exceptionIfMaximumExceededParameter) == null) {
            return false;
        }
        return BooleanUtils.toBoolean(exceptionIfMaximumExceededParameter);
    }

    @Override
    public void onAuthentication(Authentication authentication, HttpServletRequest request,
            HttpServletResponse response) {

        // Both strategies use the same SessionRegistry, so the sessions counted against the
        // maximum are the same on either path.
        if (isExceptionIfMaximumExceeded(request)) {
            exceptionStrategy.onAuthentication(authentication, request, response);
        } else {
            super.onAuthentication(authentication, request, response);
        }

    }

    @Override
    public void setMaximumSessions(int maximumSessions) {
        super.setMaximumSessions(maximumSessions);
        exceptionStrategy.setMaximumSessions(maximumSessions);
    }

    @Override
    public void setMessageSource(MessageSource messageSource) {
        super.setMessageSource(messageSource);
        exceptionStrategy.setMessageSource(messageSource);
    }

    /**
     * Only {@code false} is accepted for {@code exceptionIfMaximumExceeded}.
     */
    @Override
    public void setExceptionIfMaximumExceeded(boolean exceptionIfMaximumExceeded) {
        // Rejecting true keeps the parameter-false path expiring sessions; if this were true, both
        // paths would throw.
        if (exceptionIfMaximumExceeded) {
            throw new IllegalArgumentException("exceptionIfMaximumExceeded field is only allowed false.");
        }
        super.setExceptionIfMaximumExceeded(exceptionIfMaximumExceeded);
    }

    public void setExceptionIfMaximumExceededParameterName(String exceptionIfMaximumExceededParameterName) {
        this.exceptionIfMaximumExceededParameterName = exceptionIfMaximumExceededParameterName;
    }
}
