package com.selvelio.cclselfpos.entity;

/**
 * Message between pages, posted on EventBus. Tags: 1 payment error text, 18 order submit failure,
 * 258 re-enable the scanner.
 */
public class MsgBean {
    private int tag;
    private Object object;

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
}
