/*
 * Session store backed by MyBatis, implementing SessionPersister through an injected SqlSession.
 * Each method runs the mapped statement whose id is the "session." namespace followed by the
 * method name, passing a session id, username or Session object as the parameter. exists runs no
 * statement of its own and goes through get.
 */
package velmetec.security.persist.mybatis.core;

import java.util.List;

import javax.inject.Inject;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Component;

import renlanor.security.session.entity.Session;
import renlanor.security.session.persist.SessionPersister;

@Component
public class SessionMapperPersist implements SessionPersister {

    @Inject
    private SqlSession sqlSession;
    /**
     * The trailing dot separates the namespace from the statement name when the two are
     * concatenated.
     */
    final String namespace = "session.";
    
    
    @Override
    public List<String> getAllUsernames() {
	return sqlSession.selectList(namespace + "getAllUsernames");
    }
    
    @Override
    public List<Session> getAllSessions(String username) {
	return sqlSession.selectList(namespace + "getAllSessions", username);
    }

    @Override
    public boolean exists(String sessionId) {
	// Runs the full select. A session counts as present whenever the mapped row is found.
	return get(sessionId) != null;
    }

    @Override
    public void create(Session session) {
	sqlSession.insert(namespace + "create", session);
    }

    @Override
    public Session get(String sessionId) {
	// selectOne returns null when no row matches and throws if more than one row does.
	return sqlSession.selectOne(namespace + "get", sessionId);
    }

    @Override
    public void update(Session session) {
	sqlSession.update(namespace + "update", session);
    }

    @Override
    public void delete(String sessionId) {
	sqlSession.delete(namespace + "delete", sessionId);
    }

    @Override
    public void removeAllSessions() {
	// Runs without a parameter, so the mapped statement decides which rows are removed.
	sqlSession.delete(namespace + "removeAllSessions");
    }

}
