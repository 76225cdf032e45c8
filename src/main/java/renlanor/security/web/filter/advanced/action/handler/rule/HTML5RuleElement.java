/*
 * Decides whether an element name is accepted, using a map filled on first use from the default,
 * additional and excluded comma-separated element lists. Excluded names are written last and so
 * override the others. List changes made after the first doAction call are not seen, since the map
 * is only built while it is empty.
 */
package renlanor.security.web.filter.advanced.action.handler.rule;

import java.util.HashMap;
import java.util.Map;

public class HTML5RuleElement implements HTML5Rule<String> {
    /**
     * Raw map from element name to Boolean, filled by initialize.
     */
    private Map elementMap = new HashMap();
    private String defaultElements = "a,abbr,acronym,address,applet,area,b,base,basefont,bdo,big,blockquote,body,br,button,caption" +
            ",center,cite,code,col,colgroup,dd,del,dfn,dir,div,dl,dt,em,embed,fieldset,font,form,frame,frameset,h1,h2,h3,h4,h5,h6" +
            ",head,hr,html,i,iframe,img,input,ins,isindex,kbd,label,legend,li,link,map,marquee,menu,meta,nobr" +
            ",noframes,noscript,object,ol,optgroup,option,p,param,pre,q,rt,ruby,s,samp,script,select,small,span" +
            ",strike,strong,style,sub,sup,table,tbody,td,textarea,tfoot,th,thead,title,tr,tt,u,ul,var,wbr,xml,xmp" +
            ",article,aside,audio,bdi,canvas,command,datalist,details,figcaption,figure,footer,header,hgroup,keygen,mark,meter,nav,output,progress,rp" +
            ",section,source,summary,time,track,video";
    private String additionalElements = "";
    private String exclusionElements = "";
    public HTML5RuleElement() {
    }

    public String getDefaultElements() {
        return defaultElements;
    }

    public void setDefaultElements(String defaultElements) {
        this.defaultElements = trimBlank(defaultElements);
    }

    public String getAdditionalElements() {
        return additionalElements;
    }

    public void setAdditionalElements(String additionalElements) {
        this.additionalElements = trimBlank(additionalElements);
    }

    public String getExclusionElements() {
        return exclusionElements;
    }

    public void setExclusionElements(String exclusionElements) {
        this.exclusionElements = trimBlank(exclusionElements);
    }

    /**
     * Drops spaces only, so " b , i" becomes "b,i"; null input throws NullPointerException.
     */
    public String trimBlank(String value) {
        return value.replaceAll(" ","");
    }

    /**
     * With additionalElements "custom" and exclusionElements "iframe", custom maps to true, and
     * iframe's default true is overwritten with false.
     */
    private void initialize() {
        String[] elements = getDefaultElements().split(",");
        for (String elementName : elements) {
            elementMap.put(elementName,true);
        }
        String[] additionalElements = getAdditionalElements().split(",");
        for (String elementName : additionalElements) {
            elementMap.put(elementName,true);
        }
        String[] exclusionElements = getExclusionElements().split(",");
        for (String elementName : exclusionElements) {
            elementMap.put(elementName,false);
        }
    }


    @Override
    public synchronized boolean doAction(String elementName) {
        // The check and the fill both run under the instance lock, so the map is built once even
        // when first calls overlap.
        if (elementMap.size() == 0) {
            initialize();
        }

        // Unknown names map to null and yield false; matching is exact and case sensitive.
        return Boolean.TRUE.equals(elementMap.get(elementName));
    }
}
