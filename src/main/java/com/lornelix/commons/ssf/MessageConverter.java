/*
 * Converts between Message and application objects in both directions, given a ServiceContext.
 */
package com.lornelix.commons.ssf;

public interface MessageConverter {
    Object fromMessage(ServiceContext ctx, Message msg);
    Message toMessage(ServiceContext ctx, Object obj);
    
}
