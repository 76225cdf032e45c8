package renlanor.security.web.filter.advanced;

/**
 * Cleans one request or response value; the caller supplies it to the advanced wrappers.
 */
public interface XssAction {
    /**
     * Returns the value to use in place of the given one.
     */
    String doAction(String value);
}
