/*
 * Extends Spring Security's concurrent session control in two ways. Sessions it marks expired are
 * also expired in a SessionRegistryService store. The store is told not to refresh last-request
 * times when only one session per user is allowed. That flag is pushed to the service by the
 * two-argument constructor, setMaximumSessions and setPreventRefreshLastRequestByManual, and a
 * manual true takes priority over the maximum-of-one rule. setSessionRegistryService does not push
 * the flag itself, so it has to be called before those setters for the flag to reach a newly set
 * service.
 */
package renlanor.security.spring.web.authentication.session;

import java.util.List;

import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.web.authentication.session.ConcurrentSessionControlAuthenticationStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;

import renlanor.security.session.service.SessionRegistryService;

public class ConcurrentSessionControlAuthenticationPersistStrategy
        extends ConcurrentSessionControlAuthenticationStrategy {

    /**
     * セッション失効時にセッションコンテキストの永続化ストレージに対する処理もハンドリングする場合に指定.
     */
    protected SessionRegistryService<SessionInformation> sessionRegistryService;

    /**
     * リクエストのたびの最終アクセス日時変更を無効にする場合に{@code true}が設定されるフィールド.
     */
    protected boolean preventRefreshLastRequestByManual = false;

    public ConcurrentSessionControlAuthenticationPersistStrategy(SessionRegistry sessionRegistry) {
        super(sessionRegistry);
    }

    public ConcurrentSessionControlAuthenticationPersistStrategy(SessionRegistry sessionRegistry,
            SessionRegistryService<SessionInformation> sessionRegistryService) {
        super(sessionRegistry);
        // This constructor needs a non-null service: the service is used just below without a null
        // check, unlike in the setters.
        this.sessionRegistryService = sessionRegistryService;
        // Decided for the default maximum of 1 here, and again by setMaximumSessions.
        if (!preventRefreshLastRequestByManual) {
            sessionRegistryService.setPreventRefreshLastRequest(
                    getMaximumSessionsForThisUser(null) == 1);
        }
    }

    @Override
    public void setMaximumSessions(int maximumSessions) {
        super.setMaximumSessions(maximumSessions);
        // This step is skipped once a manual setting is in force, so changing the maximum cannot
        // undo it: with manual true, setMaximumSessions(3) leaves the service flag true.
        if (sessionRegistryService != null && !preventRefreshLastRequestByManual) {
            sessionRegistryService.setPreventRefreshLastRequest(maximumSessions == 1);
        }
    }

    @Override
    protected void allowableSessionsExceeded(List<SessionInformation> sessions,
            int allowableSessions, SessionRegistry registry) throws SessionAuthenticationException {

        // The superclass either throws, skipping the code below, or marks every session beyond
        // the maximum expired, least recently used first.
        super.allowableSessionsExceeded(sessions, allowableSessions, registry);
        if (sessionRegistryService != null) {
            // Every session in the list that is marked expired, whether marked by the superclass
            // just now or already expired, is also expired in the persistent store.
            for (SessionInformation session : sessions) {
                if (session.isExpired()) {
                    // 指定されたセッションをセッションコンテキストの永続化ストレージ上でも失効させる
                    sessionRegistryService.expireSession(session);
                }
            }
        }
    }

    public void setSessionRegistryService(SessionRegistryService<SessionInformation> sessionRegistryService) {
        this.sessionRegistryService = sessionRegistryService;
    }

    public void setPreventRefreshLastRequestByManual(boolean preventRefreshLastRequestByManual) {
        // The service gets manual OR maximum-is-one. With a maximum of 1, passing false still
        // sends true; with a maximum of 2, passing false sends false.
        this.preventRefreshLastRequestByManual = preventRefreshLastRequestByManual;
        if (sessionRegistryService != null) {
            sessionRegistryService.setPreventRefreshLastRequest(
                    preventRefreshLastRequestByManual || getMaximumSessionsForThisUser(null) == 1);
        }
    }
}
