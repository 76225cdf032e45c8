/*
 * Gives QueryDSL typed paths for the tenant and audit columns of BaseEntity, built as children of
 * the path of whatever entity subclass is passed in, so queries on a subclass can filter on them.
 */
package velmetec.spring.persist.jpa.core.domain.entity;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Date;

/**
 * Query type for BaseEntity, written by hand; its paths hang under the entity path it is made for.
 */
public class QBaseEntity extends EntityPathBase<BaseEntity> {

	private static final long serialVersionUID = 1L;

	/**
	 * Each path name must equal a BaseEntity field name, since JPA queries refer to the mapped
	 * property, not the column.
	 */
	public final DateTimePath<Date> modDttm = createDateTime("modDttm", Date.class);
	public final StringPath modrId = createString("modrId");
	public final DateTimePath<Date> regDttm = createDateTime("regDttm", Date.class);
	public final StringPath regrId = createString("regrId");
	public final StringPath rmk = createString("rmk");
	public final StringPath sts = createString("sts");
	public final StringPath tenId = createString("tenId");

	@SuppressWarnings("all")
	public QBaseEntity(Path<? extends BaseEntity> path) {
		super((Class) path.getType(), path.getMetadata());
	}
}
