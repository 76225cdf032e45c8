/*
 * Request wrapper whose stripXSS hook hands each value to the XssAction given at construction and
 * returns that action's result. The action is dereferenced on every call, so it must be non-null.
 */
package renlanor.security.web.filter.advanced.wrapper;

import javax.servlet.http.HttpServletRequest;

import renlanor.security.web.filter.XSSRequestWrapper;
import renlanor.security.web.filter.advanced.XssAction;

public class XssAdvancedRequestWrapper extends XSSRequestWrapper {
    private XssAction action;

    public XssAdvancedRequestWrapper(HttpServletRequest request, XssAction action) {
        super(request);
        this.action = action;
    }

    @Override
    protected String stripXSS(String value) {
        return action.doAction(value);
    }
}
