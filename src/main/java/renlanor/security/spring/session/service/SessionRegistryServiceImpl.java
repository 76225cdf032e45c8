/*
 * Keeps sessions in a SessionPersister and hands them out as Spring SessionInformation objects.
 * New sessions are stored as ExpirableSessionInformation. Any other Session the persister returns
 * is copied into a fresh ExpirableSessionInformation. Expiring and refreshing load or take a
 * session, change it and write it back with update. Refreshing is skipped entirely while the
 * prevent flag is set.
 */
package renlanor.security.spring.session.service;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.session.SessionInformation;

import renlanor.security.session.entity.Session;
import renlanor.security.session.persist.SessionPersister;
import renlanor.security.session.service.SessionRegistryService;
import renlanor.security.spring.session.entity.ExpirableSessionInformation;

public class SessionRegistryServiceImpl implements SessionRegistryService<SessionInformation> {

	private static final Logger log = LoggerFactory.getLogger(SessionRegistryServiceImpl.class);

	private SessionPersister sessionPersister;

	private boolean preventRefreshLastRequest = false;

	@Override
	public List<SessionInformation> getAllSessions(String username, boolean includeExpiredSessions) {
		List<SessionInformation> sessions = Lists.newArrayList();

		for (Session session : sessionPersister.getAllSessions(username)) {
			// Expired entries are dropped only when the caller excluded them.
			if(!includeExpiredSessions && session.isExpired()) {
				continue;
			}

			if(session instanceof SessionInformation) {
				sessions.add((SessionInformation) session);
			} else {
				// The copy is detached from the persisted object, so changes to it reach storage
				// only through update. The username becomes the principal, which getUsername later
				// casts back to String.
				sessions.add(new ExpirableSessionInformation(session.getUsername(), session.getSessionId(), session.getLastRequest(), session.isExpired()));
			}
		}

		return sessions;
	}

	@Override
	public List<String> getAllUsernames() {
		return sessionPersister.getAllUsernames();
	}

	@Override
	public void registerNewSession(String sessionId, String username) {
		// Storing the Spring-facing type itself means that, when the persister returns what it
		// stored, lookups pass it through without making a copy.
		Session session = new ExpirableSessionInformation(username, sessionId, new Date(), false);

		sessionPersister.create(session);

		if(log.isDebugEnabled()) {
			log.debug("Session has been created that is used by '" + username + "'");
		}
	}

	@Override
	public SessionInformation getSession(String sessionId) {
		Session session = sessionPersister.get(sessionId);

		if(session != null) {
			if(session instanceof SessionInformation) {
				return (SessionInformation) session;
			} else {
				return new ExpirableSessionInformation(session.getUsername(), session.getSessionId(), session.getLastRequest(), session.isExpired());
			}
		}

		// A missing id yields null.
		return null;
	}

	@Override
	public void removeSession(String sessionId) {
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
			// An already expired session is not expired again, but it is still written back.
			if(!session.isExpired()) {
				session.setExpired(true);
			}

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
	public void expireSession(SessionInformation session) {
		if(session != null) {
			if(!session.isExpired()) {
				session.expireNow();
			}

			// The cast requires the argument to implement Session, as ExpirableSessionInformation
			// does; a plain SessionInformation fails here.
			sessionPersister.update((Session) session);

			if(log.isDebugEnabled()) {
				log.debug("Expired session for the " + session.getSessionId());
			}

		}
	}

	@Override
	public void refreshLastRequest(String sessionId) {
		if(isPreventRefreshLastRequest()) {
			return;
		}

		Session session = sessionPersister.get(sessionId);

		if(session != null) {
			// For ExpirableSessionInformation the date passed here is ignored and the current time
			// is used.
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
	public void setPreventRefreshLastRequest(boolean preventRefreshLastRequest) {
		this.preventRefreshLastRequest = preventRefreshLastRequest;
	}

	@Override
	public boolean isPreventRefreshLastRequest() {
		return this.preventRefreshLastRequest;
	}
}
