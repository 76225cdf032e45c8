/*
 * A Spring SessionInformation that also serves as a persistable Session, with the principal
 * holding the username string. Id and username are fixed, the last request can only move to the
 * current time, and expiry is one-way.
 */
package renlanor.security.spring.session.entity;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.session.SessionInformation;

import renlanor.security.session.entity.Session;
import renlanor.security.session.service.SessionRegistryService;

public class ExpirableSessionInformation extends SessionInformation implements Session {

	private static final Logger log = LoggerFactory.getLogger(ExpirableSessionInformation.class);

	private static final long serialVersionUID = 5931578189621732172L;

	private SessionRegistryService<SessionInformation> sessionRegistryService;

	public ExpirableSessionInformation(Object principal, String sessionId, Date lastRequest, boolean expired) {
		super(principal, sessionId, lastRequest);

		// The parent constructor has no expired argument, so an expired record is restored by
		// expiring it right after construction.
		if(expired) {
			super.expireNow();
		}
	}
	@Override
	public String getUsername() {
		// The principal must be a String, as the registry services pass the username.
		return (String) getPrincipal();
	}

	@Override
	public void setSessionId(String sessionId) {
		throw new RuntimeException("setSessionId method is not allowed");
	}

	@Override
	public void setUsername(String username) {
		throw new RuntimeException("setUsername method is not allowed");
	}

	@Override
	public void setLastRequest(Date lastRequest) {
		// The given date is ignored; the parent's refreshLastRequest stamps the current time
		// instead.
		refreshLastRequest();
	}

	@Override
	public void setExpired(boolean expired) {
		if(expired) {
			super.expireNow();
		} else {
			if(log.isDebugEnabled()) {
				log.debug("setExpired method is not allow false value");
			}
		}
	}

	public void setSessionRegistryService(SessionRegistryService<SessionInformation> sessionRegistryService) {
		this.sessionRegistryService = sessionRegistryService;
	}
}
