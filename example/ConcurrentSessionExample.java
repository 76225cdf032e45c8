/*
 * Runs alice through three logins against one in-memory session store to show how
 * concurrent-session control behaves. The persister, the registry service over it and the
 * Spring-facing registry over that are linked first. Both strategies share that registry and
 * service, so the second strategy sees the sessions the first left behind. Each login runs the
 * control strategy before the registration strategy, as the login filter does, so a refusal leaves
 * the new session unregistered.
 */
import java.util.Arrays;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.web.authentication.session.CompositeSessionAuthenticationStrategy;
import org.springframework.security.web.authentication.session.RegisterSessionAuthenticationStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;
import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;

import renlanor.security.session.entity.Session;
import renlanor.security.session.persist.MemorySessionPersister;
import renlanor.security.spring.core.session.SessionRegistryImpl;
import renlanor.security.spring.session.service.SessionRegistryServiceImpl;
import renlanor.security.spring.web.authentication.session.ConcurrentSessionControlAuthenticationPersistStrategy;
import renlanor.security.spring.web.authentication.session.ConditionalConcurrentSessionControlAuthenticationPersistStrategy;

/**
 * Concurrent-session control on the persisted registry, wired as a Spring Security application
 * wires it; the mock requests stand for the logins that a servlet container would hand in.
 */
public class ConcurrentSessionExample {

    public static void main(String[] args) {
        // The store is wired bottom-up: the service reads and writes through the persister and the
        // registry delegates to the service, so all three must be linked before the first login.
        MemorySessionPersister persister = new MemorySessionPersister();
        SessionRegistryServiceImpl service = new SessionRegistryServiceImpl();
        service.setSessionPersister(persister);
        SessionRegistryImpl registry = new SessionRegistryImpl();
        registry.setSessionRegistryService(service);

        ConcurrentSessionControlAuthenticationPersistStrategy control
                = new ConcurrentSessionControlAuthenticationPersistStrategy(registry, service);
        // With a maximum of 1, alice's second login expires session-1 instead of refusing, so the
        // loop below prints session-1 as expired and session-2 as active.
        control.setMaximumSessions(1);
        Authentication alice = new UsernamePasswordAuthenticationToken(
                new User("alice", "password", AuthorityUtils.NO_AUTHORITIES), null, AuthorityUtils.NO_AUTHORITIES);

        login(control, registry, alice, "session-1", null);
        login(control, registry, alice, "session-2", null);
        for (Session session : persister.getAllSessions("alice")) {
            System.out.println(session.getSessionId() + " of alice, expired: " + session.isExpired());
        }

        ConditionalConcurrentSessionControlAuthenticationPersistStrategy conditional
                = new ConditionalConcurrentSessionControlAuthenticationPersistStrategy(registry, service);
        conditional.setMaximumSessions(1);
        try {
            // The parameter value true makes this strategy refuse instead of expire. Session-2 is
            // alice's one active session and already reaches the maximum of 1, so a
            // SessionAuthenticationException is thrown and session-3 is never registered.
            login(conditional, registry, alice, "session-3", "true");
        } catch (SessionAuthenticationException e) {
            System.out.println("session-3 of alice refused: " + e.getMessage());
        }
    }

    /** What the login filter does on a successful authentication. */
    static void login(SessionAuthenticationStrategy control, SessionRegistryImpl registry, Authentication authentication,
            String sessionId, String exceptionIfMaximumExceeded) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // A fixed session id lets each call stand for a distinct browser session of the same user.
        request.setSession(new MockHttpSession(null, sessionId));
        if (exceptionIfMaximumExceeded != null) {
            request.addParameter("exceptionIfMaximumExceeded", exceptionIfMaximumExceeded);
        }
        // The control strategy inspects alice's existing sessions before
        // RegisterSessionAuthenticationStrategy adds this one, and an exception from the control
        // stops the composite before registration.
        new CompositeSessionAuthenticationStrategy(Arrays.asList(control, new RegisterSessionAuthenticationStrategy(registry)))
                .onAuthentication(authentication, request, new MockHttpServletResponse());
    }
}
