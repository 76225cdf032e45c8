package velmetec.spring.jpa.persist;

import velmetec.spring.session.SessionData;

/**
 * Base of the JPA persisters that work in the tenant of the current session data.
 */
public abstract class RenlanorPersist {

	/**
	 * The tenant of the current session data; null without it.
	 */
	protected String getSessionTenant() {
		// Read on each call, so the tenant follows the request bound to the current thread.
		SessionData sessionData = SessionData.getCurrent();
		return sessionData == null ? null : sessionData.getTenId();
	}
}
