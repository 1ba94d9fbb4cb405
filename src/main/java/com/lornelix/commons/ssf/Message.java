/*
 * A queued message holding an id, the ServiceContext it came with and an untyped body. The id can
 * be set but is not read back in this class.
 */
package com.lornelix.commons.ssf;

/**
 * 客户端队列中的消息
 */
public class Message {

    private String id;
    private ServiceContext context;
    private Object body;

    public void setID(String id) {
        this.id = id;
    }

    public ServiceContext getContext() {
        return context;
    }

    public void setContext(ServiceContext context) {
        this.context = context;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }
}
