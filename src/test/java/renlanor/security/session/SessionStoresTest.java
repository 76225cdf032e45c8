/*
 * Runs one register, expire, refresh and remove scenario against each session store. The stores
 * are memory, the clustered cache, two MyBatis stores over an in-memory H2 database, and the JPA
 * store, which must also keep tenants apart. A last test checks that re-registering an id moves it
 * to the new user and that refreshing can be switched off. Each scenario first empties the store
 * it is given.
 */
package renlanor.security.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import renlanor.security.session.entity.Session;
import renlanor.security.session.persist.ClusteredCacheSessionPersister;
import renlanor.security.session.persist.MemorySessionPersister;
import renlanor.security.session.persist.MybatisSessionPersister;
import renlanor.security.session.persist.SessionPersister;
import renlanor.security.session.service.SessionRegistryServiceImpl;
import velmetec.config.SecurityJpaConfiguration;
import velmetec.security.persist.jpa.core.SessionJpaPersist;
import velmetec.security.persist.mybatis.core.SessionMapperPersist;
import velmetec.spring.session.SessionData;

public class SessionStoresTest {

    /** An H2 database in memory with the shipped schema. */
    @Configuration
    public static class H2Configuration {
        @Bean
        public DataSource dataSource() {
            // generateUniqueName gives every context its own database, so the MyBatis and JPA
            // tests never see each other's rows; the script creates the tables the stores use.
            return new EmbeddedDatabaseBuilder().generateUniqueName(true).setType(EmbeddedDatabaseType.H2)
                    .addScript("classpath:security-schema.sql").build();
        }
    }

    /** A SqlSessionTemplate over H2, built from the shipped mapper. */
    @Configuration
    public static class MybatisConfiguration extends H2Configuration {
        @Bean
        public SqlSessionFactoryBean sqlSessionFactory(DataSource dataSource) {
            SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
            factory.setDataSource(dataSource);
            factory.setMapperLocations(new ClassPathResource("renlanor/security/session/persist/session-mapper.xml"));
            return factory;
        }

        @Bean
        public SqlSessionTemplate sqlSession(SqlSessionFactory sqlSessionFactory) {
            return new SqlSessionTemplate(sqlSessionFactory);
        }
    }

    @AfterEach
    void unbind() {
        // Tests bind tenant session data to this thread; clearing it after each test keeps one
        // test's tenant from leaking into the next.
        RequestContextHolder.resetRequestAttributes();
    }

    static List<String> ids(List<? extends Session> sessions) {
        // Ids are sorted so assertions do not depend on the order a store returns sessions in.
        return sessions.stream().map(Session::getSessionId).sorted().collect(Collectors.toList());
    }

    static SessionRegistryServiceImpl service(SessionPersister persister) {
        SessionRegistryServiceImpl service = new SessionRegistryServiceImpl();
        service.setSessionPersister(persister);
        return service;
    }

    /** Two sessions of alice, one of bob, then expire, refresh and remove. */
    static void registerExpireRefreshRemove(SessionPersister persister) throws InterruptedException {
        // Emptying first lets the same store or database run this scenario more than once.
        persister.removeAllSessions();
        SessionRegistryServiceImpl service = service(persister);
        service.registerNewSession("s1", "alice");
        service.registerNewSession("s2", "alice");
        service.registerNewSession("s3", "bob");
        // TreeSets make the comparison ignore order and any repeated name; alice has two sessions.
        assertEquals(new TreeSet<>(Arrays.asList("alice", "bob")), new TreeSet<>(service.getAllUsernames()));

        // After s1 is expired, the false flag hides it and the true flag includes it, while the
        // session stays stored and marked expired.
        service.expireSession("s1");
        assertEquals(Arrays.asList("s2"), ids(service.getAllSessions("alice", false)));
        assertEquals(Arrays.asList("s1", "s2"), ids(service.getAllSessions("alice", true)));
        assertTrue(service.getSession("s1").isExpired());
        assertFalse(service.getSession("s2").isExpired());

        Date before = service.getSession("s2").getLastRequest();
        // The pause makes the refreshed timestamp strictly later than the millisecond-precision
        // Date read before it.
        Thread.sleep(20);
        service.refreshLastRequest("s2");
        assertTrue(service.getSession("s2").getLastRequest().after(before));

        service.removeSession("s3");
        // Removing an id that was never registered must simply do nothing.
        service.removeSession("unknown");
        assertNull(service.getSession("s3"));
        // With s3 gone, bob has no session left, so he drops out of the usernames and his list is
        // empty even with expired sessions included.
        assertEquals(Arrays.asList("alice"), service.getAllUsernames());
        assertEquals(Collections.emptyList(), service.getAllSessions("bob", true));
    }

    @Test
    void memoryStore() throws Exception {
        registerExpireRefreshRemove(new MemorySessionPersister());
    }

    @Test
    void ehcacheStore() throws Exception {
        registerExpireRefreshRemove(new ClusteredCacheSessionPersister());
    }

    @Test
    void mybatisStores() throws Exception {
        // Both MyBatis stores are beans of one context over one H2 database, and each runs the
        // whole scenario in turn.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
                MybatisConfiguration.class, MybatisSessionPersister.class, SessionMapperPersist.class)) {
            registerExpireRefreshRemove(context.getBean(MybatisSessionPersister.class));
            registerExpireRefreshRemove(context.getBean(SessionMapperPersist.class));
        }
    }

    static void bindTenant(String tenId) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // Binding the request to RequestContextHolder makes SessionData.getCurrent return this
        // tenant on the current thread.
        request.getSession().setAttribute(SessionData.SESSION_ATTRIBUTE_NAME, new SessionData(tenId));
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    @Test
    void jpaStoreKeepsTenantsApart() throws Exception {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
                H2Configuration.class, SecurityJpaConfiguration.class, SessionJpaPersist.class)) {
            // The store is looked up by its interface, so the context must hold exactly one
            // SessionPersister bean.
            SessionPersister persister = context.getBean(SessionPersister.class);
            bindTenant("T1");
            registerExpireRefreshRemove(persister);

            bindTenant("T2");
            SessionRegistryServiceImpl service = service(persister);
            // Under T2 the rows written under T1 are invisible, even s2, an id that T1 still
            // holds.
            assertEquals(Collections.emptyList(), service.getAllUsernames());
            assertNull(service.getSession("s2"));
            // s2 can be registered again under T2 without touching T1's s2; the table below ends
            // with one s2 row per tenant.
            service.registerNewSession("s2", "carol");
            assertEquals(Arrays.asList("carol"), service.getAllUsernames());

            bindTenant("T1");
            assertEquals(Arrays.asList("alice"), service.getAllUsernames());
            assertEquals("alice", service.getSession("s2").getUsername());

            JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
            // Reading the table directly shows three rows: T1's expired s1 as Y, T1's active s2 as
            // N and T2's s2. s3 was deleted, not just expired; ORDER BY 1 sorts the joined
            // strings.
            assertEquals(Arrays.asList("T1 s1 Y", "T1 s2 N", "T2 s2 N"), jdbc.queryForList(
                    "SELECT TEN_ID || ' ' || USRSESS_ID || ' ' || USRSESS_EXP_YN FROM USRSESS ORDER BY 1", String.class));
        }
    }

    @Test
    void reusedIdMovesToTheNewUserAndRefreshCanBePrevented() throws Exception {
        for (SessionPersister persister : Arrays.asList(new MemorySessionPersister(), new ClusteredCacheSessionPersister())) {
            persister.removeAllSessions();
            SessionRegistryServiceImpl service = service(persister);
            service.registerNewSession("s1", "alice");
            // Registering s1 for bob moves the id away from alice entirely instead of sharing it.
            service.registerNewSession("s1", "bob");
            assertEquals(Arrays.asList("bob"), service.getAllUsernames());
            assertEquals(Collections.emptyList(), service.getAllSessions("alice", true));

            // With refreshing prevented, refreshLastRequest leaves the timestamp exactly as it
            // was, even after the pause.
            service.setPreventRefreshLastRequest(true);
            Date before = service.getSession("s1").getLastRequest();
            Thread.sleep(20);
            service.refreshLastRequest("s1");
            assertEquals(before, service.getSession("s1").getLastRequest());
        }
    }
}
