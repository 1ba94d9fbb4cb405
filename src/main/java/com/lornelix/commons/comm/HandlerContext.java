/*
 * Holds both ends of one connection (the client and local addresses and ports) and the name of the
 * service handling it, filled in through setters. Only the client address and the service name
 * have getters. The client port, local address and local port can be set but are not read back in
 * this class.
 */
package com.lornelix.commons.comm;

import java.net.InetAddress;

/**
 * 处理器上下文: 连接两端地址与服务名
 */
public class HandlerContext {

    private InetAddress clientAddress;
    private int clientPort;
    private InetAddress localAddress;
    private int localPort;
    private String serviceName;

    public InetAddress getClientAddress() {
        return clientAddress;
    }

    public void setClientAddress(InetAddress clientAddress) {
        this.clientAddress = clientAddress;
    }

    public void setClientPort(int clientPort) {
        this.clientPort = clientPort;
    }

    public void setLocalAddress(InetAddress localAddress) {
        this.localAddress = localAddress;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
