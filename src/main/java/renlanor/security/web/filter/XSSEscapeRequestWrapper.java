/*
 * Overrides stripXSS of XSSRequestWrapper so that text matched by the inherited emptyPatterns is
 * HTML-escaped in place, and text matched by attributePatterns is replaced with the inherited
 * replaceAttributeName. A main method repeats the same steps on a fixed sample string and prints
 * the result.
 */
package renlanor.security.web.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringEscapeUtils;

public class XSSEscapeRequestWrapper extends XSSRequestWrapper {

    public XSSEscapeRequestWrapper(HttpServletRequest request, String replaceAttributeName) {
        super(request, replaceAttributeName);
    }

    @Override
    protected String stripXSS(String value) {
        if (value != null) {
            // Each pattern runs on the output of the one before, so a later pattern sees already
            // escaped text; null passes through unchanged.
            for (Pattern tagPattern : emptyPatterns) {

                StringBuffer stringBuffer = new StringBuffer();
                Matcher matcher = tagPattern.matcher(value);

                while(matcher.find()) {
                    String group = matcher.group();
                    // escapeHtml4 turns a match such as "<script>" into "&lt;script&gt;";
                    // quoteReplacement keeps any $ or \ in that text literal instead of being read
                    // as group references.
                    matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(StringEscapeUtils.escapeHtml4(group)));
                }

                // Copies the text after the last match, or the whole value when nothing matched.
                matcher.appendTail(stringBuffer);
                value = stringBuffer.toString();
            }

            for (Pattern eventPattern : attributePatterns) {
                value = eventPattern.matcher(value).replaceAll(replaceAttributeName);
            }
        }

        return value;
    }

    /**
     * Works on the static pattern arrays directly with the default replacement text, without
     * creating a wrapper.
     */
    public static void main(String[] args) {

        String value = "<script>alert(1);</script><img ononload=load=\"alert(1);\" src=\"asfd\"src=\"javascript:alert(1);\">";

        for (Pattern tagPattern : emptyPatterns) {

            StringBuffer stringBuffer = new StringBuffer();
            Matcher matcher = tagPattern.matcher(value);

            while(matcher.find()) {
                String group = matcher.group();
                matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(StringEscapeUtils.escapeHtml4(group)));
            }

            matcher.appendTail(stringBuffer);
            value = stringBuffer.toString();
        }

        for (Pattern eventPattern : attributePatterns) {
            value = eventPattern.matcher(value).replaceAll("__UNSUPPORTED_XSS_ATTRIBUTE__");
        }

        System.out.println(value);
    }
}
