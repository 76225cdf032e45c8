/*
 * Table and column names that match UserSession's mapping, plus the two values stored in the
 * expiry flag column.
 */
package velmetec.security.persist.jpa.core.domain.entity.constant;

public class SecurityConst {
    
    
    public static final String USRSESS_TABLE = "USRSESS";
    
    public static final String USRSESS_ID_COLUMN = "USRSESS_ID";
    
    public static final String USR_ID_COLUMN = "USR_ID";
    
    public static final String LAST_REQ_DTTM_COLUMN = "LAST_REQ_DTTM";
    public static final String USRSESS_EXP_YN_COLUMN = "USRSESS_EXP_YN";
    
    /**
     * Y and N are the only values defined for USRSESS_EXP_YN.
     */
    public static final String USRSESS_EXP_YN_Y = "Y";
    public static final String USRSESS_EXP_YN_N = "N";
    
    
}
