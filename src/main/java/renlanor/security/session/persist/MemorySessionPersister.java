/*
 * In-memory session store built on two concurrent maps: sessions maps an id to its Session, and
 * principals maps a username to the set of that user's session ids. create registers a session in
 * both maps, delete removes it from both and drops a user whose set becomes empty, and
 * getAllSessions walks the user's id set. The maps hold the Session objects that callers passed
 * in, so update changes them in place.
 */
package renlanor.security.session.persist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renlanor.security.session.entity.Session;

/**
 * 单点登录内存缓存Persister
 */

public class MemorySessionPersister implements SessionPersister {

	private static final Logger log = LoggerFactory.getLogger(MemorySessionPersister.class);

	/** 用户session关联 */
	private final ConcurrentMap<String, Set<String>> principals;

	/** session持久层 */
	private final ConcurrentMap<String, Session> sessions;

	/** constructor */
	public MemorySessionPersister() {
		principals = new ConcurrentHashMap<String, Set<String>>();
		sessions = new ConcurrentHashMap<String, Session>();
	}

	
	@Override
	public List<String> getAllUsernames() {
		// Returns a snapshot copy, so later changes to principals do not alter the list.
		return new ArrayList<String>(principals.keySet());
	}

	
	@Override
	public List<Session> getAllSessions(String username) {
		Set<String> sessionsUsedByPrincipal = principals.get(username);
		if (sessionsUsedByPrincipal == null) {
			// An unknown user gets an immutable empty list, so callers cannot add to it.
			return Collections.emptyList();
		}

		List<Session> list = new ArrayList<Session>(sessionsUsedByPrincipal.size());
		for (String sessionId : sessionsUsedByPrincipal) {
			Session sessionInformation = get(sessionId);
			// delete removes a session before its id leaves the user's set, so a set can briefly
			// hold an id with no session; such ids are skipped.
			if (sessionInformation == null) {
				continue;
			}
			list.add(sessionInformation);
		}
		return list;
	}

	
	@Override
	public boolean exists(String sessionId) {
		// Ignores the expired flag, so an expired session still counts.
		return sessions.containsKey(sessionId);
	}

	
	@Override
	public void create(Session session) {
		if (log.isDebugEnabled()) {
			log.debug("Registring session " + session.getSessionId() + ", for principal " + session.getUsername());
		}

		// remove session with same id
		if (get(session.getSessionId()) != null) {
			delete(session.getSessionId());
		}

		sessions.put(session.getSessionId(), session);

		Set<String> sessionsUsedByPrincipal = principals.get(session.getUsername());
		if (sessionsUsedByPrincipal == null) {
			sessionsUsedByPrincipal = new CopyOnWriteArraySet<String>();
			// When two creates race for one user, putIfAbsent keeps a single set, and the losing
			// call adopts the set already stored.
			Set<String> prevSessionsUsedByPrincipal = principals.putIfAbsent(session.getUsername(), sessionsUsedByPrincipal);
			if (prevSessionsUsedByPrincipal != null) {
				sessionsUsedByPrincipal = prevSessionsUsedByPrincipal;
			}
		}

		sessionsUsedByPrincipal.add(session.getSessionId());

		if (log.isTraceEnabled()) {
			log.trace("Sessions used by '" + session.getUsername() + "' : " + sessionsUsedByPrincipal);
		}
	}

	
	@Override
	public Session get(String sessionId) {
		return sessions.get(sessionId);
	}

	
	@Override
	public void update(Session session) {
		// No re-put is needed because the map holds this same object. Setting its fields updates
		// the stored entry, and an unknown id is ignored.
		Session oldSession = get(session.getSessionId());
		if (oldSession != null) {
			oldSession.setExpired(session.isExpired());
			oldSession.setLastRequest(session.getLastRequest());
		}

	}

	
	@Override
	public void delete(String sessionId) {
		Session session = get(sessionId);
		if (session == null) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("Removing session " + sessionId + " from set of registered sessions");
		}
		sessions.remove(sessionId);

		Set<String> sessionsUsedByPrincipal = principals.get(session.getUsername());
		if (sessionsUsedByPrincipal == null) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("Removing session " + sessionId + " from principal's set of registered sessions");
		}
		sessionsUsedByPrincipal.remove(sessionId);

		// Example: deleting a from {a, b} leaves {b}; deleting b then removes the user from
		// principals.
		if (sessionsUsedByPrincipal.isEmpty()) {
			if (log.isDebugEnabled()) {
				log.debug("Removing principal " + session.getUsername() + " from registry");
			}
			principals.remove(session.getUsername());
		}

		if (log.isTraceEnabled()) {
			log.trace("Sessions used by '" + session.getUsername() + "' : " + sessionsUsedByPrincipal);
		}
	}

	
	@Override
	public void removeAllSessions() {
		// Clears the sessions and the user index together.
		sessions.clear();
		principals.clear();

		if (log.isTraceEnabled()) {
			log.trace("Removing all session from set of registred sessions");
			log.trace("Removing all session from principal's set of registered sessions");
		}
	}
}
