/*
 * When active, answers 404 to any request whose URL-decoded path has a segment with leading or
 * trailing whitespace, and otherwise passes the request down the chain. The check splits the path
 * on "/" twice, once trimming each segment and once not, and the two results differ only when some
 * segment has surrounding whitespace.
 */
package renlanor.security.web.filter;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;
import org.springframework.web.util.UriUtils;

public class TrimTokensFilter implements Filter {

   public static final String DEFAULT_PATH_SEPARATOR = "/";
   private String pathSeparator = DEFAULT_PATH_SEPARATOR;
   private boolean active = false;

   public void setActive(boolean active) {
      this.active = active;
   }

   @Override
   public void init(FilterConfig config) throws ServletException {
      // Only the exact init parameter value "true" turns the check on; absent or any other value
      // leaves it off.
      setActive("true".equals(config.getInitParameter("active")));
   }

   @Override
   public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
           throws IOException, ServletException {

      try {
         if (active) {
            final HttpServletRequest req = (HttpServletRequest) request;
            String uri = req.getRequestURI();
            if(uri != null) {
               // Decoding first lets an encoded space count: "/a/%20b" becomes "/a/ b", giving
               // tokens "a", " b" untrimmed and "a", "b" trimmed, so the request gets 404.
               uri = UriUtils.decode(uri, "UTF-8");
               final String[] beforeTokens = tokenizePath(uri, false);
               final String[] afterTokens = tokenizePath(uri, true);

               if (!Arrays.toString(beforeTokens).equals(Arrays.toString(afterTokens))) {
                  final HttpServletResponse httpResponse = (HttpServletResponse) response;
                  httpResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "URL에 공백이 포함되었는지 확인해주세요.");
                  return;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      chain.doFilter(request, response);
   }

   @Override
   public void destroy() {

   }

   protected String[] tokenizePath(String path, boolean trimTokens) {
      // Empty tokens are dropped, so "/a//b" passes, while a segment of only spaces is kept
      // untrimmed but dropped once trimmed, which also yields 404.
      return StringUtils.tokenizeToStringArray(path, this.pathSeparator, trimTokens, true);
   }
}
