/*
 * Keeps session records in a SessionPersister and creates them as SimpleSession entries. Each
 * method hands storage to the persister, and listing can drop expired entries. Expiring and
 * refreshing load a session, change it and write it back with update. Refreshing is skipped
 * entirely while the prevent flag is set. The persister must be injected through its setter before
 * any other call.
 */
package renlanor.security.session.service;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renlanor.security.session.entity.Session;
import renlanor.security.session.entity.SimpleSession;
import renlanor.security.session.persist.SessionPersister;

public class SessionRegistryServiceImpl implements SessionRegistryService<Session> {

	private static final Logger log = LoggerFactory.getLogger(SessionRegistryServiceImpl.class);

	/**
	 * Every operation except the flag accessors uses this without a null check, so it must be set
	 * first.
	 */
	private SessionPersister sessionPersister;

	private boolean preventRefreshLastRequest = false;

	@Override
	public List<Session> getAllSessions(String username, boolean includeExpiredSessions) {
		List<Session> sessions = Lists.newArrayList();

		for (Session session : sessionPersister.getAllSessions(username)) {
			// Expired entries are skipped only when the caller asked to exclude them. The result
			// is a new list, so changing it does not alter the persister's list.
			if(!includeExpiredSessions && session.isExpired()) {
				continue;
			}

			sessions.add(session);
		}

		return sessions;
	}

	@Override
	public List<String> getAllUsernames() {
		return sessionPersister.getAllUsernames();
	}

	@Override
	public void registerNewSession(String sessionId, String username) {
		// New sessions start not expired, with the current time as their last request.
		Session session = new SimpleSession(sessionId, username, new Date(), false);

		sessionPersister.create(session);

		if(log.isDebugEnabled()) {
			log.debug("Session has been created that is used by '" + username + "'");
		}
	}

	@Override
	public Session getSession(String sessionId) {
		return sessionPersister.get(sessionId);
	}

	@Override
	public void removeSession(String sessionId) {
		// Checking existence first lets a missing id end in a debug message instead of a delete
		// call.
		boolean exists = sessionPersister.exists(sessionId);

		if(exists) {
			sessionPersister.delete(sessionId);

			if(log.isDebugEnabled()) {
				log.debug("Removed session for the "+sessionId);
			}
		} else {
			if(log.isDebugEnabled()) {
				log.debug("Session for the "+sessionId+" does not exist.");
			}
		}
	}

	@Override
	public void expireSession(String sessionId) {
		Session session = sessionPersister.get(sessionId);

		if(session != null) {
			session.setExpired(true);

			// The flag change lives only on the loaded object until this update writes it back.
			sessionPersister.update(session);

			if(log.isDebugEnabled()) {
				log.debug("Expired session for the "+sessionId);
			}
		} else {
			if(log.isDebugEnabled()) {
				log.debug("Session for the "+sessionId+" does not exist.");
			}
		}
	}

	@Override
	public void expireSession(Session session) {
		// A null session is ignored without any log entry.
		if(session != null) {
			session.setExpired(true);

			sessionPersister.update(session);

			if(log.isDebugEnabled()) {
				log.debug("Expired session for the "+session.getSessionId());
			}
		}
	}

	@Override
	public void refreshLastRequest(String sessionId) {
		// With the flag set, no lookup or write happens at all.
		if(isPreventRefreshLastRequest()) {
			return;
		}

		Session session = sessionPersister.get(sessionId);

		if(session != null) {
			session.setLastRequest(new Date());

			sessionPersister.update(session);
		} else {
			if(log.isDebugEnabled()) {
				log.debug("Session for the "+sessionId+" does not exist.");
			}
		}

	}

	public void setSessionPersister(SessionPersister sessionPersister) {
		this.sessionPersister = sessionPersister;
	}

	@Override
	public boolean isPreventRefreshLastRequest() {
		return this.preventRefreshLastRequest;
	}

	@Override
	public void setPreventRefreshLastRequest(boolean preventRefreshLastRequest) {
		this.preventRefreshLastRequest = preventRefreshLastRequest;
	}
}
