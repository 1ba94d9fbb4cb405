package com.lornelix.commons.comm;

import java.net.URI;

/**
 * TCP 客户端配置, 由 URL 解析: tcp://host:port?connectTimeout=毫秒&amp;timeout=毫秒
 */
public class TcpClientConfig {

    private final String host;
    private final int port;
    private int connectTimeout = 10000;
    private int timeout = 30000;

    public TcpClientConfig(String url) {
        URI uri = URI.create(url);
        if (!"tcp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || uri.getPort() < 0) {
            throw new IllegalArgumentException(url);
        }
        host = uri.getHost();
        port = uri.getPort();
        String query = uri.getQuery();
        if (query != null) {
            // Pairs without '=' and unknown keys are ignored, a repeated key keeps its last value,
            // and a non-numeric value throws NumberFormatException. For example,
            // "?timeout=5000&connectTimeout=2000" gives a connect timeout of 2000 and a timeout of
            // 5000.
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) {
                    continue;
                }
                if ("connectTimeout".equals(kv[0])) {
                    connectTimeout = Integer.parseInt(kv[1]);
                } else if ("timeout".equals(kv[0])) {
                    timeout = Integer.parseInt(kv[1]);
                }
            }
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getTimeout() {
        return timeout;
    }
}
