/*
 * Response wrapper whose stripXSS hook hands each value to the XssAction given at construction and
 * returns that action's result. The action is dereferenced on every call, so it must be non-null.
 */
package renlanor.security.web.filter.advanced.wrapper;

import javax.servlet.http.HttpServletResponse;

import renlanor.security.web.filter.XSSResponseWrapper;
import renlanor.security.web.filter.advanced.XssAction;

public class XssAdvancedResponseWrapper extends XSSResponseWrapper {
    private XssAction action;

    public XssAdvancedResponseWrapper(HttpServletResponse response, XssAction action) {
        super(response);
        this.action = action;
    }

    @Override
    protected String stripXSS(String value) {
        return action.doAction(value);
    }
}
