/*
 * Declares the JPA beans that module configurations inherit, with annotation-driven transactions
 * enabled. These are an entity manager factory over whatever DataSource the context holds, a
 * QueryDSL query factory, and a JPA transaction manager. Because the query factory and the
 * transaction manager are built on the same factory, queries run inside the transactions it opens.
 */
package velmetec.config.core;

import com.querydsl.jpa.impl.JPAQueryFactory;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.SharedEntityManagerCreator;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Base of the module JPA configurations: Hibernate over the application's DataSource bean, with
 * the entities under velmetec, a QueryDSL query factory and JPA transactions.
 */
@EnableTransactionManagement
public abstract class RenlanorJpaConfiguration {

    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        factory.setDataSource(dataSource);
        factory.setPersistenceUnitName("renlanor");
        // Entities are found by scanning the velmetec package tree, so no persistence.xml is
        // needed and an entity outside that tree is not mapped.
        factory.setPackagesToScan("velmetec");
        factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        return factory;
    }

    @Bean
    public JPAQueryFactory jpaQueryFactory(EntityManagerFactory entityManagerFactory) {
        // The shared EntityManager is a proxy that uses the current transaction's EntityManager on
        // each call, so one query factory bean can serve all threads.
        return new JPAQueryFactory(SharedEntityManagerCreator.createSharedEntityManager(entityManagerFactory));
    }

    @Bean
    public PlatformTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }
}
