/*
 * Spring Data JPA repository for UserSession, using the composite key class as its id type.
 */
package velmetec.security.persist.jpa.spring.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import velmetec.security.persist.jpa.core.domain.entity.UserSession;
import velmetec.security.persist.jpa.core.domain.entity.UserSession_PK;

/**
 *<pre>
 * - 설명	: 세션 레파지토리
 *</pre>
 */

public interface SessionRepository extends JpaRepository<UserSession, UserSession_PK> {


	/**
	 * Derived query on tenant and user id; yields an empty list when no session matches.
	 */
	List<UserSession> findByTenIdAndUsrId(String tenId, String usrId);	
}
