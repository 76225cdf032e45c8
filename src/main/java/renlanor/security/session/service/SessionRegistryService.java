/*
 * Declares a session registry generic in its session type T. Sessions are registered, fetched,
 * listed, removed and expired by id or username, and a flag can turn off last-request refreshing.
 */
package renlanor.security.session.service;

import java.util.List;

public interface SessionRegistryService<T> {

	public List<T> getAllSessions(String username, boolean includeExpiredSessions);

	public List<String> getAllUsernames();

	public void registerNewSession(String sessionId, String username);

	public T getSession(String sessionId);

	public void removeSession(String sessionId);

	public void expireSession(String sessionId);

	public void expireSession(T session);

	public void refreshLastRequest(String sessionId);

	public void setPreventRefreshLastRequest(boolean preventRefreshLastRequest);

	public boolean isPreventRefreshLastRequest();

}
