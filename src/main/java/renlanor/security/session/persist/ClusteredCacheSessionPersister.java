/*
 * Keeps sessions in two Ehcache caches taken from the singleton CacheManager. The "sessions" cache
 * maps a session id to its Session, and "principals" maps a username to the set of that user's
 * session ids. create and delete update both caches, and delete drops a user's entry once its set
 * is empty. getAllSessions scans every cached session instead of reading the principals index.
 * update copies the changeable fields onto the stored session and puts it back.
 */
package renlanor.security.session.persist;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renlanor.security.session.entity.Session;

/**
 * 单点登录集群缓存Persister
 */

public class ClusteredCacheSessionPersister implements SessionPersister {

	private static final Logger log = LoggerFactory.getLogger(ClusteredCacheSessionPersister.class);

	/** cacheManager */
	private CacheManager cacheManager = CacheManager.getInstance();

	/** sessions */
	private Cache sessions = cacheManager.getCache("sessions");

	/** principals */
	private Cache principals = cacheManager.getCache("principals");

	
	@Override
	public List<String> getAllUsernames() {
		@SuppressWarnings("unchecked")
		List<String> list = Lists.newArrayList();
		// Fetches every principal element and keeps only each element's key; the id sets
		// themselves are not read.
		Map<Object, Element> collection = principals.getAll(principals.getKeys());
		for (Element element : collection.values()) {
			// principals are keyed by username
			list.add((String) element.getObjectKey());
		}
		return list;
	}

	
	@Override
	public List<Session> getAllSessions(String username) {
		@SuppressWarnings("unchecked")
		List<Session> list = Lists.newArrayList();
		// Full scan of the session cache, so the cost grows with all sessions, not just this
		// user's; matching uses exact, case-sensitive username equality.
		Map<Object, Element> collection = sessions.getAll(sessions.getKeys());
		for (Element element : collection.values()) {
			Session session = (Session) element.getObjectValue();
			if (session.getUsername().equals(username)) {
				list.add(session);
			}
		}
		return list;
	}

	
	@Override
	public boolean exists(String sessionId) {
		// Checks presence by id only; the expired flag is not consulted, so an expired session
		// still counts as existing.
		return sessions.get(sessionId) != null;
	}

	
	@Override
	public void create(Session session) {
		if (log.isDebugEnabled()) {
			log.debug("Registring session " + session.getSessionId() + ", for principal " + session.getUsername());
		}

		// A re-registered id is deleted first, so it also leaves the id set of whichever user held
		// it before the new entry replaces it.
		if (get(session.getSessionId()) != null) {
			delete(session.getSessionId());
		}

		Element sessionElement = new Element(session.getSessionId(), session);
		sessions.put(sessionElement);

		Element principalElement = principals.get(session.getUsername());
		Set<String> sessionsUsedByPrincipal;
		// putIfAbsent lets two concurrent first creates of one user share a single set.
		if (principalElement == null) {
			sessionsUsedByPrincipal = new CopyOnWriteArraySet<String>();
			principalElement = new Element(session.getUsername(), sessionsUsedByPrincipal);
			Element prevPrincipalElement = principals.putIfAbsent(principalElement);
			if (prevPrincipalElement != null) {
				sessionsUsedByPrincipal = (Set<String>) prevPrincipalElement.getObjectValue();
			}
		} else {
			// If the entry exists but holds a null set, a fresh set replaces it with a plain put.
			sessionsUsedByPrincipal = (Set<String>) principalElement.getObjectValue();
			if (sessionsUsedByPrincipal == null) {
				sessionsUsedByPrincipal = new CopyOnWriteArraySet<String>();
				principalElement = new Element(session.getUsername(), sessionsUsedByPrincipal);
				principals.put(principalElement);
			}
		}

		// Adding an id that is already present leaves a single copy, because the set keeps no
		// duplicates.
		sessionsUsedByPrincipal.add(session.getSessionId());

		if (log.isTraceEnabled()) {
			log.trace("Sessions used by '" + session.getUsername() + "' : " + sessionsUsedByPrincipal);
		}
	}

	
	@Override
	public Session get(String sessionId) {
		Element element = sessions.get(sessionId);
		if (element == null) {
			return null;
		}
		return (Session) element.getObjectValue();
	}

	
	@Override
	public void update(Session session) {
		// Only expired and lastRequest come from the argument; the stored id and username stay
		// unchanged, and an unknown id is ignored rather than inserted.
		Session oldSession = get(session.getSessionId());
		if (oldSession != null) {
			oldSession.setExpired(session.isExpired());
			oldSession.setLastRequest(session.getLastRequest());
			// Re-put so the changed value is written back to the cache.
			Element element = new Element(oldSession.getSessionId(), oldSession);
			sessions.put(element);
		}
	}

	
	@Override
	public void delete(String sessionId) {
		// An unknown id returns here without touching principals.
		Session session = get(sessionId);
		if (session == null) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("Removing session " + sessionId + " from set of registered sessions");
		}
		sessions.remove(sessionId);

		Element principalElement = principals.get(session.getUsername());
		if (principalElement != null) {
			Set<String> sessionsUsedByPrincipal = (Set<String>) principalElement.getObjectValue();
			if (sessionsUsedByPrincipal == null) {
				return;
			}
			if (log.isDebugEnabled()) {
				log.debug("Removing session " + sessionId + " from principal's set of registered sessions");
			}
			sessionsUsedByPrincipal.remove(sessionId);

			// Example: a user with ids {a, b} keeps {b} after a is deleted; deleting b empties the
			// set and removes the user, so getAllUsernames no longer lists them.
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
	}

	
	@Override
	public void removeAllSessions() {
		// Empties both caches together so no user entry outlives its sessions.
		sessions.removeAll();
		principals.removeAll();

		if (log.isTraceEnabled()) {
			log.trace("Removing all session from set of registred sessions");
			log.trace("Removing all session from principal's set of registered sessions");
		}
	}
}
