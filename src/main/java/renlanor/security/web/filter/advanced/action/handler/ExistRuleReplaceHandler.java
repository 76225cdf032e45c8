/*
 * Replaces literal text in a string only when a pluggable rule accepts the name being replaced.
 * Tag names are checked by the element rule and attribute names by the attribute rule. Either
 * check can be switched off, and then the replacement always happens; the setters swap the flags
 * or the rules.
 */
package renlanor.security.web.filter.advanced.action.handler;

import renlanor.security.web.filter.advanced.action.handler.rule.HTML5Rule;
import renlanor.security.web.filter.advanced.action.handler.rule.HTML5RuleAttribute;
import renlanor.security.web.filter.advanced.action.handler.rule.HTML5RuleElement;

public class ExistRuleReplaceHandler implements ReplaceHandler {
    boolean activateExistElementRule  = true;
    boolean activateExistAttributeRule = true;
    HTML5Rule elementRule  = new HTML5RuleElement();
    HTML5Rule attributeRule = new HTML5RuleAttribute();

    @Override
    public String doTagReplace(String contents, String tagNm, String replacement) {
        if (!activateExistElementRule) {
            contents = contents.replace(tagNm,replacement);
        } else {
            // With the element rule active, doTagReplace(c, "script", "") deletes every occurrence
            // of script, because the default element list holds it. A name such as "<script" is
            // not a list entry, so contents comes back unchanged.
            if (activateExistElementRule && elementRule.doAction(tagNm)) {
                contents = contents.replace(tagNm,replacement);
            }
        }
        return contents;
    }

    @Override
    public String doAttributeReplace(String contents, String attrNm, String replacement) {
        if (!activateExistAttributeRule) {
            contents = contents.replace(attrNm,replacement);
        } else {
            if (activateExistAttributeRule && attributeRule.doAction(attrNm)) {
                contents = contents.replace(attrNm,replacement);
            }
        }
        return contents;
    }

    public void setActivateExistElementRule(boolean activateExistElementRule) {
        this.activateExistElementRule = activateExistElementRule;
    }

    public void setActivateExistAttributeRule(boolean activateExistAttributeRule) {
        this.activateExistAttributeRule = activateExistAttributeRule;
    }

    public void setElementRule(HTML5Rule elementRule) {
        this.elementRule = elementRule;
    }

    public void setAttributeRule(HTML5Rule attributeRule) {
        this.attributeRule = attributeRule;
    }
}
