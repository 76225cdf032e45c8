/*
 * Passes each request down the chain wrapped in an XSSEscapeRequestWrapper, whose stripXSS escapes
 * matched markup and replaces matched event attributes with replaceAttributeName.
 */
package renlanor.security.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class XSSEscapeFilter implements Filter {

    private String replaceAttributeName = "__UNSUPPORTED_XSS_ATTRIBUTE__";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        String replaceAttributeName = filterConfig.getInitParameter("replaceAttributeName");

        // Without the init parameter replaceAttributeName the default text is kept; an empty value
        // is accepted as given.
        if(replaceAttributeName != null)
            this.replaceAttributeName = replaceAttributeName;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The cast assumes an HTTP request; any other request type fails here.
        chain.doFilter(new XSSEscapeRequestWrapper((HttpServletRequest) request, replaceAttributeName), response);
    }

    @Override
    public void destroy() {

    }
}
