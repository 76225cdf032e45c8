/*
 * Answers whether an attribute name is allowed, using a lookup map built lazily from three
 * comma-separated lists: defaults, additions and exclusions. Setters strip spaces from a list, and
 * the first doAction call fills the map, so lists must be set before that call. Exclusions are
 * applied last and win over the other two lists.
 */
package renlanor.security.web.filter.advanced.action.handler.rule;

import java.util.HashMap;
import java.util.Map;

public class HTML5RuleAttribute implements HTML5Rule<String> {
    /**
     * Raw map from attribute name to Boolean; it stays empty until the first doAction call.
     */
    private Map attributeMap = new HashMap();
    private String defaultAttributes = "abbr,accept,accept-charset,accesskey,action,align,alink,alt,archive" +
            ",axis,background,bgcolor,behavior,border,cellpadding,cellspacing,char,charoff" +
            ",charset,checked,cite,class,classid,clear,code,codebase,codetype,color,cols" +
            ",colspan,compact,content,coords,data,datetime,declare,defer,dir,direction" +
            ",disabled,enctype,face,for,frame,frameborder,headers,height,hidden,href" +
            ",hreflang,hspace,http-equiv,id,ismap,label,lang,link,longdesc,loop,marginheight" +
            ",marginwidth,maxlength,media,method,multiple,name,nohref,noresize,noshade,object" +
            ",pluginspage,profile,prompt,rbspan,readonly,rel,rev,rows,rowspan,rules" +
            ",scheme,scope,scrollamount,scrolldelay,scrolling,selected,shape,size,span,src" +
            ",standby,start,style,summary,tabindex,target,text,title,type,units,usemap" +
            ",valign,value,valuetype,version,vlink,vspace,width";
    private String additionalAttributes = "";
    private String exclusionAttributes = "";
    public HTML5RuleAttribute() {
    }

    public String getDefaultAttributes() {
        return defaultAttributes;
    }

    public void setDefaultAttributes(String defaultAttributes) {
        this.defaultAttributes = trimBlank(defaultAttributes);
    }

    public String getAdditionalAttributes() {
        return additionalAttributes;
    }

    public void setAdditionalAttributes(String additionalAttributes) {
        this.additionalAttributes = trimBlank(additionalAttributes);
    }

    public String getExclusionAttributes() {
        return exclusionAttributes;
    }

    public void setExclusionAttributes(String exclusionAttributes) {
        this.exclusionAttributes = trimBlank(exclusionAttributes);
    }

    /**
     * Removes only space characters, so "id, class" becomes "id,class". Tabs and newlines stay,
     * and a null argument throws NullPointerException.
     */
    public String trimBlank(String value) {
        return value.replaceAll(" ","");
    }

    /**
     * Later puts overwrite earlier ones. With exclusionAttributes set to "style", the default true
     * for style is replaced by false.
     */
    private void initialize() {
        String[] attributes = getDefaultAttributes().split(",");
        for (String attrName : attributes) {
            attributeMap.put(attrName,true);
        }
        String[] additionalAttributes = getAdditionalAttributes().split(",");
        for (String attrName : additionalAttributes) {
            attributeMap.put(attrName,true);
        }
        String[] exclusionAttributes = getExclusionAttributes().split(",");
        for (String attrName : exclusionAttributes) {
            attributeMap.put(attrName,false);
        }
    }


    @Override
    public synchronized boolean doAction(String attributeName) {
        // An empty map means it is not yet built. Because the method is synchronized, concurrent
        // first calls build it only once, and once filled it is never rebuilt.
        if (attributeMap.size() == 0) {
            initialize();
        }

        // Names absent from the map give null, which Boolean.TRUE.equals turns into false. Lookups
        // are case sensitive, so "HREF" fails.
        return Boolean.TRUE.equals(attributeMap.get(attributeName));
    }
}
