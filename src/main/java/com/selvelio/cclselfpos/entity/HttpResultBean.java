package com.selvelio.cclselfpos.entity;

/**
 * Result of one server request, posted on EventBus. tag names the request; object holds the reply
 * (a JsonObject) or an error text (a String).
 */
public class HttpResultBean {
    private boolean isTrue;
    private int tag;
    private Object object;

    public boolean isTrue() {
        return isTrue;
    }

    public void setTrue(boolean isTrue) {
        this.isTrue = isTrue;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "HttpResultBean{isTrue=" + isTrue + ", tag=" + tag + ", object=" + object + "}";
    }
}
