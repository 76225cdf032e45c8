/*
 * Stores sessions in a database through MyBatis mapped statements, each named by the "session."
 * prefix plus the method name, except exists, which reuses get. @Transactional runs each public
 * call in a Spring transaction when it is invoked through the Spring proxy.
 */
package renlanor.security.session.persist;

import java.util.List;

import javax.inject.Inject;

import org.apache.ibatis.session.SqlSession;
import org.springframework.transaction.annotation.Transactional;

import renlanor.security.session.entity.Session;

/**
 * 单点登录jdbc集群缓存Persister
 */
@Transactional
public class MybatisSessionPersister implements SessionPersister {

	@Inject
	private SqlSession sqlSession;

	/** mapper命名空间 */
	private final String namespace = "session.";

	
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
		// Delegates to get, so selectOne's rules apply: a missing row gives false, and more than
		// one row for the id makes MyBatis throw.
		return get(sessionId) != null;
	}

	
	@Override
	public void create(Session session) {
		sqlSession.insert(namespace + "create", session);
	}

	
	@Override
	public Session get(String sessionId) {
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
		sqlSession.delete(namespace + "removeAllSessions");
	}
}
