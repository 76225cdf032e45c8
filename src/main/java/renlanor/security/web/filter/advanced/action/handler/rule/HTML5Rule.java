/*
 * Yes-or-no test on a value of type T, used to decide whether a replacement applies.
 */
package renlanor.security.web.filter.advanced.action.handler.rule;

public interface HTML5Rule<T> {
    boolean doAction(T value);
}
