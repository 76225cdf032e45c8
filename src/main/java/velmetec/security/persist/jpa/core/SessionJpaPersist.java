/*
 * Stores and reads sessions for the current tenant through JPA. Lookups build a composite
 * UserSession_PK from getSessionTenant() and the session id, list reads use QueryDSL or repository
 * methods, and rows are mapped to SimpleSession. The expiry flag is stored as the SecurityConst Y
 * or N value and reads back as true only for Y. The class-level transaction lets update change a
 * loaded entity without an explicit save.
 */
package velmetec.security.persist.jpa.core;

import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityNotFoundException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import renlanor.security.session.entity.Session;
import renlanor.security.session.entity.SimpleSession;
import renlanor.security.session.persist.SessionPersister;

import velmetec.config.SecurityJpaConfiguration;
import velmetec.security.persist.jpa.core.domain.entity.QUserSession;
import velmetec.security.persist.jpa.core.domain.entity.UserSession;
import velmetec.security.persist.jpa.core.domain.entity.UserSession_PK;
import velmetec.security.persist.jpa.core.domain.entity.constant.SecurityConst;
import velmetec.security.persist.jpa.spring.repository.SessionRepository;
import velmetec.spring.jpa.persist.RenlanorPersist;

@Transactional
@Repository(SecurityJpaConfiguration.JPA_PERSIST_NAME)
@DependsOn({SecurityJpaConfiguration.ENTITY_MANAGER_FACTORY_NAME,SecurityJpaConfiguration.JPA_QUERY_FACTORY_NAME})
public class SessionJpaPersist extends RenlanorPersist implements SessionPersister {
    @Autowired @Qualifier(SecurityJpaConfiguration.JPA_QUERY_FACTORY_NAME)
    JPAQueryFactory queryFactory;

    @Autowired
    private SessionRepository sessionRepository;

    @Override
    public List<String> getAllUsernames() {
        // Grouping by usrId returns each user id of the tenant once; for example, three sessions
        // held by two users give two names.
        return queryFactory.select(QUserSession.userSession.usrId)
                .from(QUserSession.userSession)
                .where(QUserSession.userSession.tenId.eq(getSessionTenant()))
                .groupBy(QUserSession.userSession.usrId).fetch();
    }

    @Override
    public Session get(String usrsessId) {
        UserSession_PK id = new UserSession_PK(getSessionTenant(),usrsessId);
        UserSession userSession = sessionRepository.findById(id).orElse(null);
        // A missing row, including one that belongs to another tenant, returns null instead of
        // throwing.
        if (userSession == null) return null;
        return new SimpleSession(userSession.getUsrsessId(),userSession.getUsrId(),userSession.getLastReqDttm(),
                SecurityConst.USRSESS_EXP_YN_Y.equals(userSession.getUsrsessExpYn()));
    }

    @Override
    public List<Session> getAllSessions(String usrId) {
        List<UserSession> list = sessionRepository.findByTenIdAndUsrId(getSessionTenant(),usrId);
        List<Session> sessions = new ArrayList<Session>();
        for (UserSession entity : list) {
            sessions.add(new SimpleSession(entity.getUsrsessId(),entity.getUsrId(),entity.getLastReqDttm(),
                    SecurityConst.USRSESS_EXP_YN_Y.equals(entity.getUsrsessExpYn())));
        }

        return sessions;
    }
    @Override
    public boolean exists(String usrsessId) {
        // Loads the whole row through get, so it obeys the same tenant filter.
        return get(usrsessId) != null;
    }
    @Override
    public void create(Session session) {
        UserSession userSession= new UserSession(session.getSessionId(),session.getUsername(),session.getLastRequest(),
                session.isExpired() ? SecurityConst.USRSESS_EXP_YN_Y : SecurityConst.USRSESS_EXP_YN_N);
        sessionRepository.save(userSession);
    }

    @Override
    public void update(Session session) {
        UserSession_PK id = new UserSession_PK(getSessionTenant(), session.getSessionId());
        // Throws EntityNotFoundException when the tenant has no such session. The changes made by
        // updateData are written when the transaction commits.
        UserSession userSession = sessionRepository.findById(id).orElseThrow(() -> new EntityNotFoundException());
        userSession.updateData(session.getLastRequest(),session.isExpired() ? SecurityConst.USRSESS_EXP_YN_Y : SecurityConst.USRSESS_EXP_YN_N);
    }

    @Override
    public void delete(String usrsessId) {
        UserSession_PK id = new UserSession_PK(getSessionTenant(),usrsessId);
        sessionRepository.deleteById(id);
    }

    @Override
    public void removeAllSessions() {
        // A single bulk delete with no where clause, so rows of every tenant are removed and
        // entity callbacks are skipped.
        sessionRepository.deleteAllInBatch();
    }
}
