/*
 * Contract for replacing a tag or attribute name inside content and returning the resulting
 * string.
 */
package renlanor.security.web.filter.advanced.action.handler;

public interface ReplaceHandler {
    String doTagReplace(String contents, String tagNm,String replacement);
    String doAttributeReplace(String contents, String attrNm,String replacement);
}
