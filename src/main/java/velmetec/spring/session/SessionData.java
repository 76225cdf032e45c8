package velmetec.spring.session;

import java.io.Serializable;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * The data kept in the current HTTP session under {@link #SESSION_ATTRIBUTE_NAME}: the tenant
 * that the JPA stores work in.
 */
public class SessionData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The attribute is keyed by the class's full name.
	 */
	public static final String SESSION_ATTRIBUTE_NAME = SessionData.class.getName();

	/**
	 * Final, so a session's tenant changes only by storing a new SessionData.
	 */
	private final String tenId;

	public SessionData(String tenId) {
		this.tenId = tenId;
	}

	public String getTenId() {
		return tenId;
	}

	/**
	 * The session data of the current request; null without a request, a session or the data.
	 */
	public static SessionData getCurrent() {
		// Thread-bound: null on a thread with no bound request, such as a background job.
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// Session scope does not create a session. Anything other than SessionData stored under
		// this name fails the cast.
		return attributes == null ? null
				: (SessionData) attributes.getAttribute(SESSION_ATTRIBUTE_NAME, RequestAttributes.SCOPE_SESSION);
	}

	@Override
	public String toString() {
		return "SessionData [tenId=" + tenId + "]";
	}
}
