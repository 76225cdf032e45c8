/*
 * Serializable Session bean whose constructors, accessors and toString are generated by Lombok
 * from its four fields.
 */
package renlanor.security.session.entity;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 单点登录session实体对象
 */
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
public class SimpleSession implements Session , Serializable{

	private static final long serialVersionUID = 1553484969100315852L;

	
	/**
	 * The all-args constructor takes the fields in declaration order: sessionId, username,
	 * lastRequest, expired.
	 */
	private String sessionId;

	
	private String username;

	
	private Date lastRequest;

	
	private boolean expired;

	
}
