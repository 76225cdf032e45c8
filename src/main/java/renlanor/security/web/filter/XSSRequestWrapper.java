/*
 * Wraps a request so that single parameters, parameter arrays and headers come back with XSS
 * patterns cleaned out, using the very pattern arrays of XSSResponseWrapper. Empty-patterns are
 * deleted first, then attribute-patterns are replaced with a marker name that each wrapper may
 * set.
 */
package renlanor.security.web.filter;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 요청 파라미터와 헤더 값에서 XSS 패턴을 제거하는 wrapper.
 * 		패턴은 XSSResponseWrapper 의 것을 같이 사용함
 */
public class XSSRequestWrapper extends HttpServletRequestWrapper {

    /**
     * These fields point at the same array objects as XSSResponseWrapper, so a change to those
     * arrays alters request filtering too.
     */
    static Pattern[] emptyPatterns = XSSResponseWrapper.emptyPatterns;

    static Pattern[] attributePatterns = XSSResponseWrapper.attributePatterns;

    String replaceAttributeName = "__UNSUPPORTED_XSS_ATTRIBUTE__";

    public XSSRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    public XSSRequestWrapper(HttpServletRequest request, String replaceAttributeName) {
        super(request);
        this.replaceAttributeName = replaceAttributeName;
    }

    @Override
    public String getParameter(String name) {
        return stripXSS(super.getParameter(name));
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = super.getParameterValues(name);
        if (values == null) {
            return null;
        }

        // A new array is returned, so the wrapped request's values are left as they were; a
        // missing parameter stays null.
        String[] encodedValues = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            encodedValues[i] = stripXSS(values[i]);
        }
        return encodedValues;
    }

    @Override
    public String getHeader(String name) {
        return stripXSS(super.getHeader(name));
    }

    protected String stripXSS(String value) {
        if (value != null) {
            // Deletion runs before replacement, so attribute patterns match only the text that
            // remains once tags are removed; null passes through untouched.
            for (Pattern tagPattern : emptyPatterns) {
                value = tagPattern.matcher(value).replaceAll("");
            }

            for (Pattern attributePattern : attributePatterns) {
                value = attributePattern.matcher(value).replaceAll(replaceAttributeName);
            }
        }

        return value;
    }
}
