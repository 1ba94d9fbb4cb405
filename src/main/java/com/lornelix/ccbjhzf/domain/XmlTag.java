/*
 * Builds and reads XML-like fragments with string searches instead of a parser. The flag decides
 * whether toString wraps the value in CDATA; addTag appends a child's serialized text and clears
 * the flag so nested markup stays raw.
 */
package com.lornelix.ccbjhzf.domain;

import com.lornelix.ccbjhzf.utils.LoggUtils;

public class XmlTag {
    /**
     * 标签
     */
    private String tag;
    /**
     * 数据
     */
    private String value;
    /**
     * 是否带有cdata内容
     */
    private boolean flag;

    XmlTag(String tag) {
        this.tag = tag;
        this.value = "";
        flag = true;
    }

    /**
     * Uses the text between the first < and the first > as the name and strips every <name> and
     * </name>: <amt>100</amt> gives name amt and value 100, with flag false so no CDATA is added
     * later. Returns null unless the first > follows the first <.
     */
    static XmlTag newInstance(String strMsg) {
        int index1 = strMsg.indexOf("<");
        int index2 = strMsg.indexOf(">");
        if (index2 > index1 && index1 >= 0) {
            String tag = strMsg.substring(index1 + 1, index2);
            String value = strMsg.replace("<" + tag + ">", "");
            value = value.replace("</" + tag + ">", "");
            return new XmlTag(tag, value,false);
        } else {
            return null;
        }
    }

    XmlTag(String tag, String value) {
        this.tag = tag;
        this.value = value;
        flag = true;
    }

    private XmlTag(String tag, String value, boolean flag) {
        this.tag = tag;
        this.value = value;
        this.flag = flag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    void addTag(XmlTag tag) {
        this.value = this.getValue() + tag.toString();
        flag = false;
    }

    public String getTagValue(String tag) {
        return getTagValue(tag, this.value);
    }

    /**
     * lastIndexOf makes the last matching pair win; content starts after <tag>, i.e. startIndex +
     * tag.length() + 2, so <a>x</a> yields x from index 3. A missing element gives "" and a log
     * line.
     */
    static String getTagValue(String tag, String resource) {
        String value = "";
        int startIndex = resource.lastIndexOf("<" + tag + ">");
        int endIndex = resource.lastIndexOf("</" + tag + ">");
        if (startIndex >= 0 && endIndex > startIndex) {
            value = resource.substring(tag.length() + startIndex + 2, endIndex);
            // Unwraps only content longer than the nine-character prefix that starts with it in
            // any case: <![CDATA[42]]> gives 42, cut at the last ]].
            if (value.length() > "<![CDATA[".length()
                    && "<![CDATA[".equalsIgnoreCase(value.substring(0, "<![CDATA[".length()))) {
                int endIndex2 = value.lastIndexOf("]]");
                value = value.substring("<![CDATA[".length(), endIndex2);
            }
            LoggUtils.logger(tag + ":" + value);
        } else {
            LoggUtils.logger("标签:" + tag + "不存在");
        }
        return value;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<");
        builder.append(tag);
        builder.append(">");
        // An empty value is never wrapped, even with the flag set, giving <t></t>.
        if (flag && value.length() > 0) {
            builder.append("<![CDATA[" + value + "]]>");
        } else {
            builder.append(value);
        }
        builder.append("</");
        builder.append(tag);
        builder.append(">");
        return builder.toString();
    }
}
