/*
 * Collects socket helpers for connecting, closing and reading native file descriptors. The plain
 * connect builds its socket with createNoProxySocket and bounds both the connect and later reads
 * with one timeout. The connectSSL overloads all funnel into the five-argument form, which layers
 * SSL over a plain connected socket. Both connect paths close the partly opened socket before
 * rethrowing. The SocketChannel form of getNativeFD checks the channel and then delegates to the
 * Socket form.
 */
package com.lornelix.commons.util;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketImpl;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 网络工具库
 * 
 * 
 */
public class NetUtil {
  /**
   * Compared as a string, not numerically, in createNoProxySocket.
   */
  private static final String JVM_VERSION = SystemUtil.JAVA_VM_VERSION;

  /**
   * 关闭套接字，忽略任何错误。
   * 
   * @param socket
   */
  public static void closeSocketQuietly(Socket socket) {
    // Closes the socket without shutting down either half first.
    closeSocketQuietly(socket, false, false);
  }

  /**
   * 关闭套接字，忽略任何错误。
   * 
   * @param socket
   * @param isShutdownInput
   * @param isShutdownOutput
   */
  public static void closeSocketQuietly(Socket socket, boolean isShutdownInput,
      boolean isShutdownOutput) {
    // A null socket is a no-op.
    if (socket == null) {
      return;
    }
    try {
      // Each step has its own try, so a failed half-shutdown still lets the final close run.
      if (isShutdownInput && !socket.isInputShutdown()) {
        socket.shutdownInput();
      }
    } catch (Exception e) {
    }

    try {
      if (isShutdownOutput && !socket.isOutputShutdown()) {
        socket.shutdownOutput();
      }
    } catch (Exception e) {
    }
    try {
      if (!socket.isClosed()) {
        socket.close();
      }
    } catch (IOException e) {
    }
  }

  /**
   * 设置ProxySelector代理为null
   */
  public static void setProxySelectorToNull() {
    // ProxySelector.setDefault(null) clears the JVM-wide default selector, which affects every
    // later connection in the process, not only those made here. Reflection failures are printed,
    // not thrown.
    try {
      Class ownerClass;
      try {
        ownerClass = Class.forName("java.net.ProxySelector");
      } catch (ClassNotFoundException e) {
        return;
      }
      Class[] argsClass = new Class[] { ownerClass };
      Method method = ownerClass.getMethod("setDefault", argsClass);
      Object[] args = new Object[] { null };
      method.invoke(null, args);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 创建一个没有代理（NoProxy）的Socket
   * 
   * @return
   */
  public static Socket createNoProxySocket() {
    Socket socket = null;
    // Lexicographic test: the NO_PROXY path is tried only when the version string sorts at or
    // after "1.5".
    if ("1.5".compareTo(JVM_VERSION) <= 0) {
      try {
        Class proxyClass = Class.forName("java.net.Proxy");
        Field fieldProxyNoProxy = proxyClass.getField("NO_PROXY");
        Class[] types = new Class[] { proxyClass };
        Object[] args = new Object[] { fieldProxyNoProxy.get(null) };
        Constructor ctor = Socket.class.getConstructor(types);
        // Equivalent to new Socket(Proxy.NO_PROXY). Any Throwable on this path falls through to a
        // plain Socket below.
        socket = (Socket) ctor.newInstance(args);
      } catch (Throwable e) {
        // ignore
      }
    }
    if (socket == null) {
      socket = new Socket();
    }
    return socket;
  }

  /**
   * 打开普通Socket连接
   * 
   * @param address
   * @param port
   * @param timeout
   * @return
   * @throws IOException
   */
  public static Socket connect(String address, int port, int timeout) throws IOException {
    Socket socket = null;
    try {
      socket = createNoProxySocket();
      socket.connect(new InetSocketAddress(address, port), timeout);
      // The same timeout bounds reads, and 0 means reads wait indefinitely, as in the Socket API.
      socket.setSoTimeout(timeout);
      return socket;
    } catch (IOException e) {
      closeSocketQuietly(socket);
      throw e;
    }
  }

  /**
   * 打开基于SSL的Socket连接
   * 
   * @param address
   * @param port
   * @param timeout
   * @return
   * @throws IOException
   */
  public static Socket connectSSL(String address, int port, int timeout) throws IOException {
    return connectSSL(address, port, timeout, null, null);
  }

  /**
   * 打开基于SSL的Socket连接
   * 
   * @param address
   * @param port
   * @param timeout
   * @param tm
   * @return
   * @throws IOException
   */
  public static Socket connectSSL(String address, int port, int timeout, TrustManager tm)
      throws IOException {
    // A null tm becomes a null array, which the target treats as default trust.
    TrustManager tms[] = null;
    if (tm != null) {
      tms = new TrustManager[] { tm };
    }
    return connectSSL(address, port, timeout, null, tms);
  }

  /**
   * 打开基于SSL的Socket连接
   * 
   * @param address
   * @param port
   * @param timeout
   * @param tms
   * @return
   * @throws IOException
   */
  public static Socket connectSSL(String address, int port, int timeout, TrustManager tms[])
      throws IOException {
    return connectSSL(address, port, timeout, null, tms);
  }

  /**
   * 打开基于SSL的Socket连接
   * 
   * @param address
   * @param port
   * @param timeout
   * @param km
   * @return
   * @throws IOException
   */
  public static Socket connectSSL(String address, int port, int timeout, KeyManager km[])
      throws IOException {
    return connectSSL(address, port, timeout, km, null);
  }

  /**
   * 打开基于SSL的Socket连接
   * 
   * @param address
   * @param port
   * @param timeout
   * @return
   * @throws IOException
   */
  public static Socket connectSSL(String address, int port, int timeout, KeyManager km[],
      TrustManager tms[]) throws IOException {
    Socket socket = null;
    try {
      // With no trust managers, init receives null and the platform's default trust managers are
      // used.
      boolean defaultTrust = tms == null || tms.length == 0;
      SSLContext tmpssl = SSLContext.getInstance("SSL");
      tmpssl.init(km, defaultTrust ? null : tms, new SecureRandom());
      SSLSocketFactory factory = tmpssl.getSocketFactory();
      // The plain socket connects within the timeout and is then layered with SSL. The timeout is
      // set again afterwards to bound reads.
      socket = new Socket();
      socket.connect(new InetSocketAddress(address, port), timeout);
      // The address and port are passed on to the SSL layer. With autoClose true, closing the SSL
      // socket also closes the plain one underneath.
      socket = factory.createSocket(socket, address, port, true);
      // Hostname checking against the certificate is switched on only for default trust;
      // caller-supplied trust managers get no endpoint identification here.
      if (defaultTrust) {
        SSLSocket sslSocket = (SSLSocket) socket;
        // getSSLParameters returns a copy, so the change takes effect only once it is passed back
        // through setSSLParameters.
        SSLParameters sslParams = sslSocket.getSSLParameters();
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(sslParams);
      }
      socket.setSoTimeout(timeout);
      return socket;
    } catch (IOException e) {
      closeSocketQuietly(socket);
      throw e;
    } catch (Exception e) {
      // Non-IO failures, such as an unknown algorithm or a failed init, are rethrown as
      // IOException carrying only the message.
      closeSocketQuietly(socket);
      throw new IOException(e.getMessage());
    }
  }

  /**
   * 获取socket的本地文件描述符
   * 
   * @param socket
   * @return
   */
  public static int getNativeFD(Socket socket) {
    // Returns -1 for a null, unconnected or closed socket.
    if (socket == null || !socket.isConnected() || socket.isClosed()) {
      return -1;
    }
    try {
      // java.net.Socket
      Field implField = Socket.class.getDeclaredField("impl");
      implField.setAccessible(true);
      java.net.SocketImpl socketImpl = (java.net.SocketImpl) implField.get(socket);

      // java.net.SocketImpl
      Method getFileDescriptorMethod = SocketImpl.class.getDeclaredMethod("getFileDescriptor",
          (Class[]) null);
      getFileDescriptorMethod.setAccessible(true);
      java.io.FileDescriptor fileDescriptor = (java.io.FileDescriptor) getFileDescriptorMethod
          .invoke(socketImpl, (Object[]) null);

      // java.io.FileDescriptor
      Field fdField = FileDescriptor.class.getDeclaredField("fd");
      fdField.setAccessible(true);
      int fd = fdField.getInt(fileDescriptor);

      return fd;
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * 获取socketChannel的本地文件描述符
   * 
   * @param socket
   * @return
   */
  public static int getNativeFD(SocketChannel socket) {
    // The channel must be open and connected; otherwise the result is -1.
    if (socket == null || !socket.isOpen() || !socket.isConnected()) {
      return -1;
    }
    return getNativeFD(socket.socket());
  }
}
