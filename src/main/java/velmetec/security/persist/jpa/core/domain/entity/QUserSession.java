/*
 * Querydsl query type for the UserSession entity, exposing one typed path per persistent property
 * so queries against the USRSESS mapping are checked at compile time. The static userSession
 * instance is the default alias for queries. Columns inherited from the base entity are not
 * created here but taken from _super, so they share its path root.
 */
package velmetec.security.persist.jpa.core.domain.entity;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Date;

import velmetec.spring.persist.jpa.core.domain.entity.QBaseEntity;

public class QUserSession extends EntityPathBase<UserSession> {

	private static final long serialVersionUID = 176426510L;

	public static final QUserSession userSession = new QUserSession("userSession");

	/**
	 * Built with this as parent, so every base-entity path resolves under this query type's alias.
	 */
	public final QBaseEntity _super = new QBaseEntity(this);

	public final DateTimePath<Date> lastReqDttm = createDateTime("lastReqDttm", Date.class);
	/**
	 * Inherited properties reuse the _super paths instead of creating duplicates.
	 */
	public final DateTimePath<Date> modDttm = _super.modDttm;
	public final StringPath modrId = _super.modrId;
	public final DateTimePath<Date> regDttm = _super.regDttm;
	public final StringPath regrId = _super.regrId;
	public final StringPath rmk = _super.rmk;
	public final StringPath sts = _super.sts;
	public final StringPath tenId = _super.tenId;
	public final StringPath usrId = createString("usrId");
	public final StringPath usrsessExpYn = createString("usrsessExpYn");
	public final StringPath usrsessId = createString("usrsessId");

	public QUserSession(String variable) {
		super(UserSession.class, PathMetadataFactory.forVariable(variable));
	}

	@SuppressWarnings("all")
	public QUserSession(Path<? extends UserSession> path) {
		// Raw cast because getType yields a wildcard class, which the superclass constructor
		// cannot accept as Class of UserSession.
		super((Class) path.getType(), path.getMetadata());
	}

	public QUserSession(PathMetadata metadata) {
		super(UserSession.class, metadata);
	}
}
