/*
 * Exercises the servlet filters and wrappers that harden cookies, reject padded path tokens and
 * clean request and response content of script. SecureCookieFilter appends Secure and a SameSite
 * value to Set-Cookie headers. It uses None only for requests whose Origin is in its list, and it
 * rewrites headers both as they are set through its response and after the chain returns.
 * TrimTokensFilter, XSSFilter and XSSEscapeFilter are set up through init parameters. Their result
 * is read from the request the mock chain received, or from its status when the chain was not
 * called. The wrappers and ExistRuleReplaceHandler are tested directly.
 */
package renlanor.security.web.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import renlanor.security.web.filter.advanced.action.handler.ExistRuleReplaceHandler;
import renlanor.security.web.filter.advanced.action.handler.rule.HTML5RuleAttribute;
import renlanor.security.web.filter.advanced.action.handler.rule.HTML5RuleElement;
import renlanor.security.web.filter.advanced.wrapper.XssAdvancedRequestWrapper;
import renlanor.security.web.filter.advanced.wrapper.XssAdvancedResponseWrapper;

class FilterTest {

    /**
     * Holds a script element, an event-handler attribute and a javascript: URL, so one value shows
     * how each filter treats all three.
     */
    private static final String ATTACK = "<script>alert(1)</script><img onload=\"x\" src=\"javascript:y\">";

    @Test
    void secureCookieAddsSecureAndSameSite() throws Exception {
        SecureCookieFilter filter = new SecureCookieFilter();
        // The listed URL ends in a slash but the request Origin below does not, so the match
        // ignores that trailing slash.
        filter.setNoneSameSiteUrls(Arrays.asList("https://partner.example/"));

        MockHttpServletResponse response = new MockHttpServletResponse();
        response.addHeader("Set-Cookie", "a=1");
        filter.doFilter(new MockHttpServletRequest(), response, new MockFilterChain());
        // A cookie with neither flag gets "; Secure; SameSite=Lax" when the Origin is not listed,
        // here because there is no Origin at all.
        assertEquals(Arrays.asList("a=1; Secure; SameSite=Lax"), response.getHeaders("Set-Cookie"));

        MockHttpServletRequest partner = new MockHttpServletRequest();
        partner.addHeader("origin", "https://partner.example");
        response = new MockHttpServletResponse();
        response.addHeader("Set-Cookie", "a=1");
        // A cookie that already has Secure and SameSite keeps them as they are; only the bare one
        // gets SameSite=None for the listed partner.
        response.addHeader("Set-Cookie", "b=2; Secure; SameSite=Strict");
        filter.doFilter(partner, response, new MockFilterChain());
        assertEquals(Arrays.asList("a=1; Secure; SameSite=None", "b=2; Secure; SameSite=Strict"),
                response.getHeaders("Set-Cookie"));

        // a cookie set by the application is handled on sendRedirect
        response = new MockHttpServletResponse();
        filter.doFilter(new MockHttpServletRequest(), response, (req, res) -> {
            ((HttpServletResponse) res).addHeader("Set-Cookie", "c=3");
            ((HttpServletResponse) res).sendRedirect("/next");
        });
        assertEquals("c=3; Secure; SameSite=Lax", response.getHeader("Set-Cookie"));
        assertEquals("/next", response.getRedirectedUrl());

        // and on a plain response: through the filter's response as it is set, on the response itself after the chain
        MockHttpServletResponse plain = new MockHttpServletResponse();
        plain.addHeader("Set-Cookie", "a=1");
        List<String> whenSet = new ArrayList<>();
        // The cookie is added through the filter's response and shows up in the underlying
        // response already rewritten. The header added straight on `plain` bypasses the filter and
        // is only fixed after the chain returns.
        filter.doFilter(new MockHttpServletRequest(), plain, (req, res) -> {
            ((HttpServletResponse) res).addCookie(new Cookie("c", "3"));
            whenSet.addAll(plain.getHeaders("Set-Cookie"));
            plain.addHeader("Set-Cookie", "s=4");
        });
        assertEquals(Arrays.asList("a=1; Secure; SameSite=Lax", "c=3; Secure; SameSite=Lax"), whenSet);
        assertEquals(Arrays.asList("a=1; Secure; SameSite=Lax", "c=3; Secure; SameSite=Lax", "s=4; Secure; SameSite=Lax"),
                plain.getHeaders("Set-Cookie"));
    }

    @Test
    void trimTokensRefusesBlanksAroundPathTokensWhenActive() throws Exception {
        TrimTokensFilter filter = new TrimTokensFilter();
        MockFilterConfig config = new MockFilterConfig();
        // The filter only checks paths when the "active" init parameter is true.
        config.addInitParameter("active", "true");
        filter.init(config);

        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        // The encoded blank after "a" pads a path token, so the request is refused with 404 and
        // never reaches the chain.
        filter.doFilter(new MockHttpServletRequest("GET", "/a%20/b"), response, chain);
        assertEquals(404, response.getStatus());
        assertNull(chain.getRequest());

        chain = new MockFilterChain();
        filter.doFilter(new MockHttpServletRequest("GET", "/a/b"), new MockHttpServletResponse(), chain);
        assertEquals("/a/b", ((HttpServletRequest) chain.getRequest()).getRequestURI());

        // a '+' in a path is no blank
        chain = new MockFilterChain();
        filter.doFilter(new MockHttpServletRequest("GET", "/app/c++/x"), new MockHttpServletResponse(), chain);
        assertEquals("/app/c++/x", ((HttpServletRequest) chain.getRequest()).getRequestURI());

        // Re-initialising without "active" turns checking off, so even a raw blank in the path
        // passes with status 200.
        filter.init(new MockFilterConfig());
        chain = new MockFilterChain();
        response = new MockHttpServletResponse();
        filter.doFilter(new MockHttpServletRequest("GET", "/a /b"), response, chain);
        assertEquals(200, response.getStatus());
        assertEquals("/a /b", ((HttpServletRequest) chain.getRequest()).getRequestURI());
    }

    /**
     * Initialises the filter, optionally setting the marker that replaces stripped attributes. It
     * sends a two-valued "q" parameter and a Referer header through, and returns the request the
     * chain received.
     */
    private static HttpServletRequest filtered(Filter filter, String replaceAttributeName) throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        if (replaceAttributeName != null) {
            config.addInitParameter("replaceAttributeName", replaceAttributeName);
        }
        filter.init(config);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("q", ATTACK, "plain");
        request.addHeader("Referer", "onload=javascript:x");
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, new MockHttpServletResponse(), chain);
        return (HttpServletRequest) chain.getRequest();
    }

    @Test
    void xssFilterStripsParametersAndHeaders() throws Exception {
        HttpServletRequest request = filtered(new XSSFilter(), null);
        // Stripping drops the whole script element with its content and the javascript: src
        // attribute. It turns "onload=" into the default marker, leaving the quoted value behind.
        assertEquals("<img __UNSUPPORTED_XSS_ATTRIBUTE__\"x\" >", request.getParameter("q"));
        assertArrayEquals(new String[] {"<img __UNSUPPORTED_XSS_ATTRIBUTE__\"x\" >", "plain"},
                request.getParameterValues("q"));
        // In headers both "onload=" and "javascript:" are removed, and the marker takes the place
        // of the first.
        assertEquals("__UNSUPPORTED_XSS_ATTRIBUTE__x", request.getHeader("Referer"));
        assertNull(request.getParameter("none"));
        assertNull(request.getParameterValues("none"));

        // The "replaceAttributeName" init parameter sets the marker text, here "_".
        assertEquals("<img _\"x\" >", filtered(new XSSFilter(), "_").getParameter("q"));
    }

    @Test
    void xssEscapeFilterEscapesParameters() throws Exception {
        HttpServletRequest request = filtered(new XSSEscapeFilter(), null);
        // The escaping filter keeps the script element as text with angle brackets escaped. It
        // still replaces "onload=", but escapes the src quotes instead of dropping the javascript:
        // URL.
        assertEquals("&lt;script&gt;alert(1)&lt;/script&gt;<img __UNSUPPORTED_XSS_ATTRIBUTE__\"x\" "
                + "src=&quot;javascript:y&quot;>", request.getParameter("q"));
        // In headers only the event-handler prefix is replaced; "javascript:" stays.
        assertEquals("__UNSUPPORTED_XSS_ATTRIBUTE__javascript:x", request.getHeader("Referer"));
        assertEquals("_javascript:x", filtered(new XSSEscapeFilter(), "_").getHeader("Referer"));

        // '$' and '\\' in the escaped text are kept as they are
        MockHttpServletRequest dollarAndBackslash = new MockHttpServletRequest();
        // A "$" followed by a digit and backslashes are characters that a regex replacement string
        // would treat specially. The expected values show both pass through unchanged while the
        // quotes and brackets are escaped.
        dollarAndBackslash.addParameter("q", "<script>var p=\"$2\"</script>", "<img src=\"C:\\img\\new.png\">");
        MockFilterChain chain = new MockFilterChain();
        new XSSEscapeFilter().doFilter(dollarAndBackslash, new MockHttpServletResponse(), chain);
        assertArrayEquals(new String[] {"&lt;script&gt;var p=&quot;$2&quot;&lt;/script&gt;", "<img src=&quot;C:\\img\\new.png&quot;>"},
                ((HttpServletRequest) chain.getRequest()).getParameterValues("q"));
    }

    @Test
    void responseWrapperWritesTheStrippedBody() throws Exception {
        XSSResponseWrapper wrapper = new XSSResponseWrapper(new MockHttpServletResponse());
        // Bytes written to the wrapper's stream are held back; the cleaned body only appears when
        // setFilteredContent writes it to the given stream.
        wrapper.getOutputStream().write(("<p>ok</p>" + ATTACK).getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wrapper.setFilteredContent(out);
        assertEquals("<p>ok</p><img __UNSUPPORTED_XSS_ATTRIBUTE__\"x\" >", out.toString("UTF-8"));

        // Text printed through the wrapper's writer can be read back as a string, and the
        // non-ASCII character survives.
        wrapper.getWriter().print("<p>é</p>");
        assertEquals("<p>é</p>", wrapper.getStringFromPrintWriter());
    }

    @Test
    void advancedWrappersHandCleaningToTheAction() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("q", "<b>x</b>");
        request.addHeader("h", "<b>y</b>");
        // The cleaning is delegated to the given function, which is applied to parameter and
        // header values alike.
        XssAdvancedRequestWrapper requestWrapper = new XssAdvancedRequestWrapper(request, value -> value.replace("b>", "i>"));
        assertEquals("<i>x</i>", requestWrapper.getParameter("q"));
        assertEquals("<i>y</i>", requestWrapper.getHeader("h"));

        // For the response, the function is applied to the buffered body when setFilteredContent
        // writes it out.
        XssAdvancedResponseWrapper responseWrapper = new XssAdvancedResponseWrapper(new MockHttpServletResponse(),
                String::toUpperCase);
        responseWrapper.getOutputStream().write("body".getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        responseWrapper.setFilteredContent(out);
        assertEquals("BODY", out.toString("UTF-8"));
    }

    @Test
    void existRuleReplacesOnlyListedNames() {
        ExistRuleReplaceHandler handler = new ExistRuleReplaceHandler();
        // With the existence rule on, a name is replaced only if the rule knows it. Here "address"
        // and "href" are replaced, while "blink" and "onclick" are left alone.
        assertEquals("<div>x</div>", handler.doTagReplace("<address>x</address>", "address", "div"));
        assertEquals("<blink>x</blink>", handler.doTagReplace("<blink>x</blink>", "blink", "span"));
        assertEquals("<a data-x=\"1\">", handler.doAttributeReplace("<a href=\"1\">", "href", "data-x"));
        assertEquals("<a onclick=\"1\">", handler.doAttributeReplace("<a onclick=\"1\">", "onclick", "x"));

        // additional and excluded names; exclusion wins
        HTML5RuleElement elements = new HTML5RuleElement();
        elements.setAdditionalElements("blink, marquee2");
        // "blink" is both added and excluded, and the exclusion wins; "address" is removed from
        // the known names and "marquee2" becomes known.
        elements.setExclusionElements("address, blink");
        handler.setElementRule(elements);
        assertEquals("<address>", handler.doTagReplace("<address>", "address", "div"));
        assertEquals("<blink>", handler.doTagReplace("<blink>", "blink", "span"));
        assertEquals("<span>", handler.doTagReplace("<marquee2>", "marquee2", "span"));

        HTML5RuleAttribute attributes = new HTML5RuleAttribute();
        // Adding "onclick" to the attribute rule makes it replaceable, where before it was kept.
        attributes.setAdditionalAttributes("onclick");
        handler.setAttributeRule(attributes);
        assertEquals("<a x=\"1\">", handler.doAttributeReplace("<a onclick=\"1\">", "onclick", "x"));

        // with a rule switched off every name is replaced
        handler.setActivateExistElementRule(false);
        handler.setActivateExistAttributeRule(false);
        // Names the rules never knew, "onfoo" among them, are now replaced too.
        assertEquals("<div>", handler.doTagReplace("<address>", "address", "div"));
        assertEquals("<a y=\"1\">", handler.doAttributeReplace("<a onfoo=\"1\">", "onfoo", "y"));
    }
}
