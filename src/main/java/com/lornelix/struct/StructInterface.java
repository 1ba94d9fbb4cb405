package com.lornelix.struct;

/**
 * toBytes() length equals size(), and toBean reads in toBytes order.
 */
public interface StructInterface {
    byte[] toBytes();//对象转字节数组
    int size();//获得对象的字节数
    void toBean(byte[] b);//字节数组转对象
}
