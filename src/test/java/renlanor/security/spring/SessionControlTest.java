/*
 * Drives the registry and the concurrency strategies the way a login filter would, over the
 * memory, cache and MyBatis stores. Each test wires one registry and one service on a chosen
 * persister, logs alice in with given session ids, and reads back which of her sessions are
 * expired. Cases cover principal forms, destroyed-session events, expiry of the least recently
 * used sessions, outright refusal, and a strategy that picks expiry or refusal from a request
 * parameter.
 */
package renlanor.security.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Principal;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.web.authentication.session.CompositeSessionAuthenticationStrategy;
import org.springframework.security.web.authentication.session.RegisterSessionAuthenticationStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;
import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;

import renlanor.security.session.SessionStoresTest;
import renlanor.security.session.persist.ClusteredCacheSessionPersister;
import renlanor.security.session.persist.MemorySessionPersister;
import renlanor.security.session.persist.MybatisSessionPersister;
import renlanor.security.session.persist.SessionPersister;
import renlanor.security.spring.core.session.SessionRegistryImpl;
import renlanor.security.spring.session.service.SessionRegistryServiceImpl;
import renlanor.security.spring.web.authentication.session.ConcurrentSessionControlAuthenticationExceptionPersistStrategy;
import renlanor.security.spring.web.authentication.session.ConcurrentSessionControlAuthenticationPersistStrategy;
import renlanor.security.spring.web.authentication.session.ConditionalConcurrentSessionControlAuthenticationPersistStrategy;

class SessionControlTest {

    private static final Authentication ALICE = new UsernamePasswordAuthenticationToken(
            new User("alice", "pw", AuthorityUtils.NO_AUTHORITIES), null, AuthorityUtils.NO_AUTHORITIES);

    /**
     * JUnit makes a fresh instance per test, so each test starts with its own unwired service and
     * registry.
     */
    private final SessionRegistryServiceImpl service = new SessionRegistryServiceImpl();
    private final SessionRegistryImpl registry = new SessionRegistryImpl();

    /**
     * Rewires the same registry and service on each call and returns the registry, so strategies
     * built from it and the login helper share one store.
     */
    private SessionRegistryImpl registry(SessionPersister persister) {
        service.setSessionPersister(persister);
        registry.setSessionRegistryService(service);
        return registry;
    }

    /** What the login filter does on a successful authentication. */
    private void login(SessionAuthenticationStrategy control, String sessionId, String exceptionIfMaximumExceeded) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(new MockHttpSession(null, sessionId));
        if (exceptionIfMaximumExceeded != null) {
            request.addParameter("exceptionIfMaximumExceeded", exceptionIfMaximumExceeded);
        }
        // The control strategy runs before the session is registered, so it counts only earlier
        // sessions; if it throws, the new session is never registered.
        new CompositeSessionAuthenticationStrategy(Arrays.asList(control, new RegisterSessionAuthenticationStrategy(registry)))
                .onAuthentication(ALICE, request, new MockHttpServletResponse());
    }

    private String expiredFlags() {
        StringBuilder flags = new StringBuilder();
        // The string is compared exactly, so tests rely on the order in which the service lists
        // alice's sessions.
        for (SessionInformation session : service.getAllSessions("alice", true)) {
            flags.append(session.getSessionId()).append(session.isExpired() ? "=expired " : "=active ");
        }
        return flags.toString().trim();
    }

    @Test
    void registryStoresByUsernameAndForgetsDestroyedSessions() throws Exception {
        registry(new MemorySessionPersister());
        registry.registerNewSession("s1", "alice");
        registry.registerNewSession("s2", new User("bob", "pw", AuthorityUtils.NO_AUTHORITIES));
        // A plain username, a UserDetails and a Principal each register under their name; a null
        // principal registers nothing, as the lookups below show.
        registry.registerNewSession("s3", (Principal) () -> "carol");
        registry.registerNewSession("s4", null);
        assertEquals(new TreeSet<>(Arrays.asList("alice", "bob", "carol")), new TreeSet<>(registry.getAllPrincipals()));
        // Lookup goes by username only, so a User with another password still finds bob's session.
        assertEquals("s2", registry.getAllSessions(new User("bob", "", AuthorityUtils.NO_AUTHORITIES), false).get(0).getSessionId());
        assertTrue(registry.getAllSessions(null, true).isEmpty());
        assertNull(registry.getSessionInformation("s4"));

        Date before = registry.getSessionInformation("s1").getLastRequest();
        Thread.sleep(20);
        registry.refreshLastRequest("s1");
        assertTrue(registry.getSessionInformation("s1").getLastRequest().after(before));

        try (GenericApplicationContext context = new GenericApplicationContext()) {
            context.registerBean(SessionRegistryImpl.class, () -> registry);
            context.refresh();
            // The destroyed-session event reaches the registry through the context and removes s1,
            // which leaves alice with no sessions.
            context.publishEvent(new HttpSessionDestroyedEvent(new MockHttpSession(null, "s1")));
        }
        assertNull(registry.getSessionInformation("s1"));
        assertEquals(new TreeSet<>(Arrays.asList("bob", "carol")), new TreeSet<>(registry.getAllPrincipals()));
    }

    @Test
    void leastRecentlyUsedSessionIsExpiredInTheCacheStores() {
        for (SessionPersister persister : Arrays.asList(new MemorySessionPersister(), new ClusteredCacheSessionPersister())) {
            persister.removeAllSessions();
            // Without setMaximumSessions, a second login by alice expires s1, the session already
            // active, instead of refusing.
            login(new ConcurrentSessionControlAuthenticationPersistStrategy(registry(persister), service), "s1", null);
            login(new ConcurrentSessionControlAuthenticationPersistStrategy(registry, service), "s2", null);
            assertEquals("s1=expired s2=active", expiredFlags());
        }
    }

    @Test
    void everySessionBeyondTheMaximumIsExpiredInTheTableLeastRecentlyUsedFirst() throws Exception {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
                SessionStoresTest.MybatisConfiguration.class, MybatisSessionPersister.class)) {
            ConcurrentSessionControlAuthenticationPersistStrategy control = new ConcurrentSessionControlAuthenticationPersistStrategy(
                    registry(context.getBean(SessionPersister.class)), service);
            control.setMaximumSessions(2);
            // Each step waits 20 ms so timestamps differ. Refreshing s1 makes s2 the least
            // recently used, so when s3 arrives with two sessions active at a maximum of 2, s2 is
            // the one expired.
            for (String step : new String[] {"s1", "s2", "refresh s1", "s3"}) {
                Thread.sleep(20);
                if (step.startsWith("refresh ")) {
                    registry.refreshLastRequest(step.substring(8));
                } else {
                    login(control, step, null);
                }
            }
            assertEquals("s1=active s2=expired s3=active", expiredFlags());
            // This setter passes through to the service's flag, as the next assertion shows.
            control.setPreventRefreshLastRequestByManual(true);
            assertTrue(service.isPreventRefreshLastRequest());

            // With two active sessions, s1 and s3, and a maximum of 1, both must go to make room
            // for s4; every session beyond the limit is expired, not just one.
            control.setMaximumSessions(1);
            login(control, "s4", null);
            assertEquals("s1=expired s2=expired s3=expired s4=active", expiredFlags());
            SessionPersister table = context.getBean(SessionPersister.class);
            // The persister is read directly to prove the expired flags reached the table, not
            // only the objects the service returns.
            assertTrue(table.get("s1").isExpired() && table.get("s3").isExpired() && !table.get("s4").isExpired());
        }
    }

    @Test
    void exceptionStrategyRefusesAndExpiresNothing() {
        ConcurrentSessionControlAuthenticationExceptionPersistStrategy control
                = new ConcurrentSessionControlAuthenticationExceptionPersistStrategy(registry(new MemorySessionPersister()), service);
        login(control, "s1", null);
        // At the default maximum the second login is refused; nothing is expired and s2 is never
        // registered, so only s1 is listed.
        assertThrows(SessionAuthenticationException.class, () -> login(control, "s2", null));
        assertEquals("s1=active", expiredFlags());
    }

    @Test
    void conditionalStrategyPicksByRequestParameter() {
        ConditionalConcurrentSessionControlAuthenticationPersistStrategy control
                = new ConditionalConcurrentSessionControlAuthenticationPersistStrategy(registry(new MemorySessionPersister()), service);
        // The refusal flag cannot be set in code; only the request parameter decides it.
        assertThrows(IllegalArgumentException.class, () -> control.setExceptionIfMaximumExceeded(true));
        control.setMaximumSessions(2);
        login(control, "s1", null);
        // s2 with true is let in because alice has one active session, under the maximum of 2, so
        // no choice is made yet.
        login(control, "s2", "true");
        // With two sessions active, yes refuses just as true does, and s3 is left unregistered.
        assertThrows(SessionAuthenticationException.class, () -> login(control, "s3", "yes"));
        assertEquals("s1=active s2=active", expiredFlags());

        // A value not taken as a refusal, here maybe, falls back to expiring the least recently
        // used session, s1.
        login(control, "s3", "maybe");
        assertEquals("s1=expired s2=active s3=active", expiredFlags());
    }
}
