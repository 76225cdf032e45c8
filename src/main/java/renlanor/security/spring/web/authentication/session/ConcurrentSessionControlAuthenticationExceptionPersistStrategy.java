/*
 * Builds the persisting concurrent-session strategy with exceptionIfMaximumExceeded switched on,
 * so a login over the session maximum is rejected with an exception rather than expiring older
 * sessions.
 */
package renlanor.security.spring.web.authentication.session;

import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;

import renlanor.security.session.service.SessionRegistryService;

public class ConcurrentSessionControlAuthenticationExceptionPersistStrategy
        extends ConcurrentSessionControlAuthenticationPersistStrategy {

    public ConcurrentSessionControlAuthenticationExceptionPersistStrategy(
            SessionRegistry sessionRegistry) {
        super(sessionRegistry);
        // This runs after super so the parent's registry service and refresh setup are already in
        // place.
        setExceptionIfMaximumExceeded(true);
    }

    public ConcurrentSessionControlAuthenticationExceptionPersistStrategy(SessionRegistry sessionRegistry,
            SessionRegistryService<SessionInformation> sessionRegistryService) {
        super(sessionRegistry, sessionRegistryService);
        setExceptionIfMaximumExceeded(true);
    }
}
