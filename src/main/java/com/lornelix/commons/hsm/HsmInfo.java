/*
 * Mutable settings for reaching a hardware security module: address, port, timeout and the charset
 * used for command text. The timeout defaults to 10000 ms and the charset to GBK. The port has no
 * default and stays 0 until set.
 */
package com.lornelix.commons.hsm;

/**
 * 加密机配置: 地址、端口、超时(毫秒)、指令字符集
 */
public class HsmInfo {

    private String address;

    private int port;

    private int timeout = 10000;

    private String encoding = "GBK";

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
