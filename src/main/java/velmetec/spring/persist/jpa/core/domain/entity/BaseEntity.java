package velmetec.spring.persist.jpa.core.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

import velmetec.spring.session.SessionData;

/**
 * Base of the tenant entities: the tenant key and the audit columns.
 */
@MappedSuperclass
public abstract class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The tenant is part of the id, so equal keys can exist once per tenant.
	 */
	@Id
	@Column(name = "TEN_ID", length = 50)
	protected String tenId;

	@Column(name = "REGR_ID", length = 50)
	protected String regrId;

	@Column(name = "REG_DTTM")
	protected Date regDttm;

	@Column(name = "MODR_ID", length = 50)
	protected String modrId;

	@Column(name = "MOD_DTTM")
	protected Date modDttm;

	@Column(name = "RMK")
	protected String rmk;

	@Column(name = "STS", length = 1)
	protected String sts;

	public String getTenId() {
		return tenId;
	}

	public SessionData getSessionData() {
		return SessionData.getCurrent();
	}

	public abstract Serializable getId();

	/**
	 * A row persisted with no tenant takes the tenant of the current session data.
	 */
	@PrePersist
	protected void prePersist() {
		SessionData sessionData = getSessionData();
		// A tenant already set is kept. With no session data and no tenant, tenId stays null.
		if (tenId == null && sessionData != null) {
			tenId = sessionData.getTenId();
		}
	}
}
