/*
 * JPA entity for one user session row in USRSESS, keyed by tenant id plus session id through
 * UserSession_PK. The last request time and the expiry flag change over the session's life via
 * updateData. The other columns and the status code come from BaseEntity.
 */
package velmetec.security.persist.jpa.core.domain.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

import velmetec.spring.persist.jpa.core.domain.entity.BaseEntity;

/**
 * <pre>
 * - 설명	: 사용자세션 엔티티
 * </pre>
 *
 */
@Entity
@IdClass(UserSession_PK.class)
@Table(name = "USRSESS")
public class UserSession extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 사용자세션 아이디
	 */
	@Id
	@Column(name = "USRSESS_ID", length = 100)
	private String usrsessId;

	/**
	 * 사용자 아이디
	 */
	@Column(name = "USR_ID", length = 50)
	private String usrId;

	/**
	 * 마지막 요청 일시
	 */
	@Column(name = "LAST_REQ_DTTM")
	private Date lastReqDttm;

	/**
	 * 사용자세션 만료 여부
	 */
	@Column(name = "USRSESS_EXP_YN")
	private String usrsessExpYn;

	/**
	 * 기본 생성자
	 */
	public UserSession() {
	}

	/**
	 * 생성자
	 */
	public UserSession(String usrsessId, String usrId, Date lastReqDttm, String usrsessExpYn) {
		// The tenant id is not set here, so getId uses whatever the base entity holds at call
		// time.
		this.usrsessId = usrsessId;
		this.usrId = usrId;
		this.lastReqDttm = lastReqDttm;
		this.usrsessExpYn = usrsessExpYn;
	}

	public String getUsrsessId() {
		return usrsessId;
	}

	public String getUsrId() {
		return usrId;
	}

	public Date getLastReqDttm() {
		return lastReqDttm;
	}

	public String getUsrsessExpYn() {
		return usrsessExpYn;
	}

	public void updateData(Date lastReqDttm, String usrsessExpYn) {
		// Status code "U" is set together with the new values, so any update through this method
		// carries it.
		this.sts = "U";
		this.lastReqDttm = lastReqDttm;
		this.usrsessExpYn = usrsessExpYn;
	}

	@Override
	public UserSession_PK getId() {
		// A new key is built on each call from the inherited tenant id and the session id. Its
		// field names must match the UserSession_PK fields for @IdClass mapping.
		return new UserSession_PK(getTenId(), usrsessId);
	}

	@Override
	public String toString() {
		// Also prints the base entity's session data and audit columns, which the getters of this
		// class do not expose.
		return "UserSession [usrsessId=" + usrsessId + ", usrId=" + usrId + ", lastReqDttm=" + lastReqDttm
				+ ", usrsessExpYn=" + usrsessExpYn + ", sessionData=" + getSessionData() + ", regrId=" + regrId
				+ ", regDttm=" + regDttm + ", modrId=" + modrId + ", modDttm=" + modDttm + ", rmk=" + rmk + ", sts="
				+ sts + "]";
	}

}
