/*
 * Implements Spring Security's SessionRegistry by turning principals into username strings and
 * handing every call to a SessionRegistryService of SessionInformation. It also listens for
 * SessionDestroyedEvent and removes the matching record, so sessions ended by the container leave
 * the store. The service must be injected through its setter before use.
 */
package renlanor.security.spring.core.session;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.security.Principal;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.security.core.session.SessionDestroyedEvent;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;

import renlanor.security.session.service.SessionRegistryService;

public class SessionRegistryImpl
		implements SessionRegistry, ApplicationListener<SessionDestroyedEvent> {

	private static final Logger log = LoggerFactory.getLogger(SessionRegistryImpl.class);

	private SessionRegistryService<SessionInformation> sessionRegistryService;

	@Override
	public void onApplicationEvent(SessionDestroyedEvent event) {
		String sessionId = event.getId();

		removeSessionInformation(sessionId);

		if(log.isDebugEnabled()) {
			log.debug(sessionId + " session is destroyed");
		}
	}

	@Override
	public List<Object> getAllPrincipals() {
		// The identity function only widens List<String> to List<Object>. The result is a lazy
		// view over the service's list, and principals come back as usernames rather than the
		// original objects.
		return Lists.transform(sessionRegistryService.getAllUsernames(), new Function<String, Object>() {
			@Override
			public Object apply(String input) {
				return input;
			}
		});
	}

	@Override
	public List<SessionInformation> getAllSessions(Object principal, boolean includeExpiredSessions) {
		if(principal == null) {
			// A null principal yields an empty list instead of a lookup with a null username.
			return Collections.emptyList();
		}

		String username = principalToUsername(principal);
		return sessionRegistryService.getAllSessions(username, includeExpiredSessions);
	}

	@Override
	public SessionInformation getSessionInformation(String sessionId) {
		return sessionRegistryService.getSession(sessionId);
	}

	@Override
	public void refreshLastRequest(String sessionId) {
		// A null id is dropped here, so it never reaches the service.
		if(sessionId != null) {
			sessionRegistryService.refreshLastRequest(sessionId);
		}
	}

	@Override
	public void registerNewSession(String sessionId, Object principal) {
		if(principal == null) {
			// A null principal means no session is registered.
			return;
		}

		String username = principalToUsername(principal);
		sessionRegistryService.registerNewSession(sessionId, username);
	}

	@Override
	public void removeSessionInformation(String sessionId) {
		sessionRegistryService.removeSession(sessionId);
	}

	protected String principalToUsername(Object principal) {
		if(principal == null) {
			return null;
		}

		String username = null;

		// Principal is tested first. User implements UserDetails, so both later branches read
		// getUsername. Anything else falls back to toString; for example, a String principal
		// "alice" becomes "alice".
		if(principal instanceof Principal) {
			username = ((Principal) principal).getName();
		} else if(principal instanceof User) {
			username = ((User) principal).getUsername();
		} else if(principal instanceof UserDetails) {
			username = ((UserDetails) principal).getUsername();
		} else {
			username = principal.toString();
		}

		return username;
	}

	public void setSessionRegistryService(SessionRegistryService<SessionInformation> sessionRegistryService) {
		this.sessionRegistryService = sessionRegistryService;
	}
}
