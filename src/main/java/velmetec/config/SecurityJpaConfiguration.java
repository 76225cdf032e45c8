/*
 * Spring configuration that enables JPA repositories in the session repository package, bound to
 * the bean named entityManagerFactory. It also holds the bean-name constants the persistence layer
 * refers to.
 */
package velmetec.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

import velmetec.config.core.RenlanorJpaConfiguration;

@Configuration
@EnableJpaRepositories(basePackages = "velmetec.security.persist.jpa.spring.repository", entityManagerFactoryRef = "entityManagerFactory")
public class SecurityJpaConfiguration extends RenlanorJpaConfiguration {
    /***** JPA CONSTANTS **********************/
    public static final String MODULE_NAME = "security-";
    /**
     * Evaluates to "security-jpaPersist", the bean name given to SessionJpaPersist.
     */
    public static final String JPA_PERSIST_NAME = MODULE_NAME+"jpaPersist";

    public static final String JPA_PERSISTENCE_UNIT_NAME = "renlanor";
    public static final String ENTITY_MANAGER_FACTORY_NAME = "entityManagerFactory";
    public static final String JPA_QUERY_FACTORY_NAME = "jpaQueryFactory";
}
