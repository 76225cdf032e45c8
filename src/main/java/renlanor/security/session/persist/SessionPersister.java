package renlanor.security.session.persist;

import java.util.List;

import renlanor.security.session.entity.Session;

/**
 * 单点登录持久层接口
 */

public interface SessionPersister {

	/** 获取所有用户名 */
	public List<String> getAllUsernames();

	/** 获取用户所有session */
	public List<Session> getAllSessions(String username);

	/** 是否存在 */
	public boolean exists(String sessionId);

	/** create */
	public void create(Session session);

	/** get */
	public Session get(String sessionId);

	/** update */
	public void update(Session session);

	/** delete */
	public void delete(String sessionId);

	/** 删除所有sessions */
	public void removeAllSessions();
}
