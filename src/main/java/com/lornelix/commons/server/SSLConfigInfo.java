/*
 * Mutable SSL settings: the protocol, the key and trust manager algorithms, the store types, the
 * store file locations, three passwords and whether client authentication is required. The
 * defaults are TLS for the protocol, SunX509 for both algorithms and JKS for both store types.
 * Both store file fields start null and must be set. The client-auth flag starts false.
 */
package com.lornelix.commons.server;

/**
 * SSL 服务配置: 密钥库/信任库 (文件路径或 classpath:/路径)
 */
public class SSLConfigInfo {

    private String sslType = "TLS";
    private String keyManagerAlgorithm = "SunX509";
    private String keyStoreType = "JKS";
    private String keyStoreFile;
    /**
     * All three passwords start as empty strings, and their setters turn null into "". This means
     * getKeyStorePassword, getKeyPassword and getTrustStorePassword never return null. Every other
     * string setter stores null as given, so those getters can return null after such a call.
     */
    private String keyStorePassword = "";
    private String keyPassword = "";
    private String trustManagerAlgorithm = "SunX509";
    private String trustStoreType = "JKS";
    private String trustStoreFile;
    private String trustStorePassword = "";
    private boolean needClientAuth;

    public String getSslType() {
        return sslType;
    }

    public void setSslType(String sslType) {
        this.sslType = sslType;
    }

    public String getKeyManagerAlgorithm() {
        return keyManagerAlgorithm;
    }

    public void setKeyManagerAlgorithm(String keyManagerAlgorithm) {
        this.keyManagerAlgorithm = keyManagerAlgorithm;
    }

    public String getKeyStoreType() {
        return keyStoreType;
    }

    public void setKeyStoreType(String keyStoreType) {
        this.keyStoreType = keyStoreType;
    }

    public String getKeyStoreFile() {
        return keyStoreFile;
    }

    public void setKeyStoreFile(String keyStoreFile) {
        this.keyStoreFile = keyStoreFile;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword == null ? "" : keyStorePassword;
    }

    public String getKeyPassword() {
        return keyPassword;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword == null ? "" : keyPassword;
    }

    public String getTrustManagerAlgorithm() {
        return trustManagerAlgorithm;
    }

    public void setTrustManagerAlgorithm(String trustManagerAlgorithm) {
        this.trustManagerAlgorithm = trustManagerAlgorithm;
    }

    public String getTrustStoreType() {
        return trustStoreType;
    }

    public void setTrustStoreType(String trustStoreType) {
        this.trustStoreType = trustStoreType;
    }

    public String getTrustStoreFile() {
        return trustStoreFile;
    }

    public void setTrustStoreFile(String trustStoreFile) {
        this.trustStoreFile = trustStoreFile;
    }

    public String getTrustStorePassword() {
        return trustStorePassword;
    }

    public void setTrustStorePassword(String trustStorePassword) {
        this.trustStorePassword = trustStorePassword == null ? "" : trustStorePassword;
    }

    public boolean isNeedClientAuth() {
        return needClientAuth;
    }

    public void setNeedClientAuth(boolean needClientAuth) {
        this.needClientAuth = needClientAuth;
    }
}
