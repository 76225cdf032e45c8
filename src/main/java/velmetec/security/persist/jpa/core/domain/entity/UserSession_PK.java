/*
 * Composite key class named by UserSession's @IdClass, whose field names mirror the entity's id
 * properties. It has no setters, so values set by the two-argument constructor stay fixed.
 */
package velmetec.security.persist.jpa.core.domain.entity;

import velmetec.spring.persist.jpa.core.domain.entity.key.BaseKey;

public class UserSession_PK extends BaseKey {

	private static final long serialVersionUID = 1L;

	private String tenId;

	private String usrsessId;

	/**
	 * 기본 생성자
	 */
	public UserSession_PK() {
	}

	/**
	 * 생성자
	 */
	public UserSession_PK(String tenId, String usrsessId) {
		this.tenId = tenId;
		this.usrsessId = usrsessId;
	}

	public String getTenId() {
		return tenId;
	}

	public String getUsrsessId() {
		return usrsessId;
	}

}
