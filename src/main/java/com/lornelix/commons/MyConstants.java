package com.lornelix.commons;

/**
 * 系统常量
 */
public interface MyConstants {

    /**
     * 列内容分隔符
     */
    String SEPARATOR = "/";
    /**
     * 列分隔符，SEPARATOR的Character类型
     */
    char SEPARATOR_CHAR = '/';
    /**
     * 操作指令插入
     */
    String SQL_MANIPULATE_INSERT = "insert";
    /**
     * 操作指令更新
     */
    String SQL_MANIPULATE_UPDATE = "update";
    /**
     * 数据库表关联
     */
    String PATH_SEPARATOR = ":";
    /**
     * 路径分隔符，PATH_SEPARATOR的字符类型
     */
    char PATH_SEPARATOR_CHAR = ':';
    /**
     * 上下线中请求报文属性
     */
    String VARIABLE_REQUEST_PACKET = "reqpacket";
    /**
     * 上下文中响应报文属性
     */
    String VARIABLE_RESPONSE_PACKET = "resppacket";
    /**
     * 上下线中数据库操作功能
     */
    String VARIABLE_DBFUNCTION = "dbfunction";
    /**
     * 发送前处理器
     */
    String SCOPE_PRE_SEND_REQ = "pre_send_req";
    /**
     * send后，成功接收后的处理器
     */
    String SCOPE_POST_SEND_RESP = "post_send_resp";
    /**
     * send后，接收前处理器，无需额外连接就直接发送冲正的处理器
     */
    String SCOPE_POST_SEND_REQ = "post_send_req";
    /**
     * 冲正接收后处理器，成功接收后的处理器
     */
    String SCOPE_POST_REV_RESP = "post_rev_resp";
    /**
     * 冲正前处理器，无需额外连接就直接发送冲正的处理器
     */
    String SCOPE_POST_REV_REQ = "post_rev_req";
    /**
     * 发送前处理器
     */
    String SCOPE_PRE_SEND_RESP = "pre_send_resp";
    /**
     * 报文最大长度
     */
    int MAX_PACKET_BODY_SIZE = 209715200;
}
