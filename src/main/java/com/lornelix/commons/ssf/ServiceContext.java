/*
 * A DefaultContext for one exchange. It holds the connection endpoints as strings, the service
 * name, the TcpService and TcpAcceptor handling it, and the message object. The endpoint fields
 * and the service name are set here but never read back by this class.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.DefaultContext;

/**
 * 服务上下文: 一次收发的连接信息与报文
 */
public class ServiceContext extends DefaultContext {

    private static final long serialVersionUID = 2617154331298466043L;

    private String clientAddress;
    private int clientPort;
    private String localAddress;
    private int localPort;
    private String serviceName;
    /**
     * Because these two fields are transient, serialization skips them and a deserialized context
     * has both null. The message field is not transient, so serializing the context fails with
     * NotSerializableException unless the message object is serializable.
     */
    private transient TcpService service;
    private transient TcpAcceptor acceptor;
    private Object message;

    public void setClientAddress(String clientAddress) {
        this.clientAddress = clientAddress;
    }

    public void setClientPort(int clientPort) {
        this.clientPort = clientPort;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public TcpService getService() {
        return service;
    }

    public void setService(TcpService service) {
        this.service = service;
    }

    public TcpAcceptor getAcceptor() {
        return acceptor;
    }

    public void setAcceptor(TcpAcceptor acceptor) {
        this.acceptor = acceptor;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }
}
