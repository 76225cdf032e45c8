/*
 * Contract for a session record holding its id, owning username, last request time and expired
 * flag, each with a getter and setter.
 */
package renlanor.security.session.entity;

import java.util.Date;

public interface Session {

	public String getSessionId();

	public void setSessionId(String sessionId);

	public String getUsername();

	public void setUsername(String username);

	public Date getLastRequest();

	public void setLastRequest(Date lastRequest);

	public boolean isExpired();

	public void setExpired(boolean expired);

}
