/*
 * Rewrites the Set-Cookie headers of a response so each carries a SameSite attribute and, while
 * isSecure is true, a Secure flag. The SameSite value is picked per request: "None" when the
 * Origin header matches an entry of noneSameSiteUrls, otherwise defaultSameSite. doFilter rewrites
 * the headers already present, gives the chain a SecureResponseWrapper that rewrites again
 * whenever a cookie or Set-Cookie header is added and before a redirect, and rewrites once more
 * after the chain returns.
 */
package renlanor.security.web.filter;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class SecureCookieFilter implements Filter{
   private static final String SET_COOKIE = "Set-Cookie";

   private String defaultSameSite = "Lax";
   private List<String> noneSameSiteUrls;
   private boolean isSecure = true;

   @Override
   public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
           throws IOException, ServletException {

      HttpServletRequest req = (HttpServletRequest) request;
      HttpServletResponse res = (HttpServletResponse) response;

      String clientOrigin = req.getHeader("origin");
      String sameSite = defaultSameSite;

      // Without an Origin header or a configured list, defaultSameSite stays; the first matching
      // entry wins and null entries are skipped.
      if(clientOrigin != null && !clientOrigin.isEmpty() && noneSameSiteUrls != null) {
         for(Iterator<String> iter = noneSameSiteUrls.iterator(); iter.hasNext();) {
            String origin = iter.next();
            if(origin != null && matchesOrigin(clientOrigin, origin)) {
               sameSite = "None";
               break;
            }
         }
      }

      // Covers cookies already set on the response before this filter runs.
      addSameSite(res, sameSite);

      // sendRedirect 시에도 SameSite 가 붙도록 wrapper 사용
      chain.doFilter(request, new SecureResponseWrapper(res, sameSite));
      // cookies that reach the response itself during the chain, such as the session cookie
      addSameSite(res, sameSite);
   }

   private boolean matchesOrigin(String clientOrigin, String origin) {
      String expected = origin.endsWith("/") ? origin.substring(0, origin.length() - 1) : origin;
      if(clientOrigin.equalsIgnoreCase(expected)) {
         return true;
      }
      try {
         String host = new URI(clientOrigin).getHost();
         return host != null && host.equalsIgnoreCase(expected);
      } catch (URISyntaxException e) {
         return false;
      }
   }

   private void addSameSite(HttpServletResponse response, String sameSite) {
      Collection<String> headers = response.getHeaders(SET_COOKIE);
      boolean firstHeader = true;

      // Secure counts as present only where the text "Secure;" appears, and SameSite wherever the
      // text "SameSite" appears.
      for (String header : headers) {
         // a header that has both already is kept as it is, so a second pass adds nothing
         boolean complete = (!isSecure || addSecure(header).isEmpty()) && duplicateSameSite(header, sameSite).isEmpty();
         if (firstHeader) {
            // setHeader on the first value replaces all Set-Cookie headers with that one, and each
            // later value is appended with addHeader, so cookie count and order stay the same.
            // With isSecure and Lax, "id=abc; Path=/" becomes "id=abc; Path=/; Secure;
            // SameSite=Lax".
            response.setHeader(SET_COOKIE, complete ? header :
                  String.format("%s; " + (isSecure ? addSecure(header) : "") + " %s", header, duplicateSameSite(header, sameSite)));
            firstHeader = false;
            continue;
         }
         response.addHeader(SET_COOKIE, complete ? header :
               String.format("%s; " + (isSecure ? addSecure(header) : "") + " %s", header, duplicateSameSite(header, sameSite)));
      }
   }

   private String addSecure(String cookieValue) {
      if(!cookieValue.contains("Secure;")) {
         return "Secure;";
      }else {
         return "";
      }
   }

   private String duplicateSameSite(String cookieValue, String sameSite) {
      if(!cookieValue.contains("SameSite")) {
         return "SameSite=" + sameSite;
      }else {
         return "";
      }
   }

   @Override
   public void init(FilterConfig filterConfig) throws ServletException {

   }

   @Override
   public void destroy() {

   }

   /**
    * Inner class, so it shares the filter's isSecure setting and addSameSite; the one-argument
    * constructor falls back to defaultSameSite.
    */
   public class SecureResponseWrapper extends HttpServletResponseWrapper {
      private final String sameSite;

      public SecureResponseWrapper(HttpServletResponse response) {
         super(response);
         this.sameSite = defaultSameSite;
      }

      public SecureResponseWrapper(HttpServletResponse response, String sameSite) {
         super(response);
         this.sameSite = sameSite;
      }

      @Override
      public void addCookie(Cookie cookie) {
         super.addCookie(cookie);
         // The pass runs on the wrapped response, not on this wrapper, so its setHeader and
         // addHeader calls do not re-enter these overrides.
         addSameSite((HttpServletResponse) getResponse(), sameSite);
      }

      @Override
      public void addHeader(String name, String value) {
         super.addHeader(name, value);
         if (SET_COOKIE.equalsIgnoreCase(name)) {
            addSameSite((HttpServletResponse) getResponse(), sameSite);
         }
      }

      @Override
      public void sendRedirect(String location) throws IOException {
         // Runs before the redirect, which commits the response. The wrapper itself is passed
         // here, so each addHeader goes through the override above and triggers a further pass on
         // the wrapped response, which finds the headers complete and keeps them.
         addSameSite(this, sameSite);
         super.sendRedirect(location);
      }
   }

   public void setDefaultSameSite(String defaultSameSite) {
      this.defaultSameSite = defaultSameSite;
   }


   /**
    * Entries may be full origins or bare host names; see matchesOrigin.
    */
   public void setNoneSameSiteUrls(List<String> noneSameSiteUrls) {
      this.noneSameSiteUrls = noneSameSiteUrls;
   }


   /**
    * With false, no Secure flag is appended and completeness depends on SameSite alone.
    */
   public void setSecure(boolean isSecure) {
      this.isSecure = isSecure;
   }

}
