/*
 * Opens client TCP or SSL sockets, sends and receives raw bytes, and exchanges frames that carry a
 * big-endian length header of 4 or 2 bytes in front of the body. Convenience overloads that take a
 * URL or a host and port open a socket, delegate to the socket-level send and receive methods, and
 * close the socket in a finally block. In a send-receive exchange, the whole request frame is
 * written before the reply frame is read from the same socket. The static flags logRecv and
 * logSend are shared by every caller in the process and, together with the debug level, decide
 * whether traffic is dumped as hex and as text.
 */
package com.lornelix.commons.util;

import com.lornelix.commons.comm.TcpClientConfig;
import com.lornelix.commons.io.BlockingInputStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;

import javax.net.ssl.TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * TCP工具类
 * 
 */
public final class TcpUtil {
    /**
     * Single logger shared by all methods; it is public and also returned by getLogger, so callers
     * can log under the same category.
     */
    public static final Log logger = LogFactory.getLog(TcpUtil.class);
    /**
     * Gates the hex and text dumps of received lengths and payloads; true by default, but nothing
     * is dumped unless debug logging is enabled too.
     */
    private static boolean logRecv = true;
    /**
     * Gates the dumps of outgoing lengths and payloads in the same way that logRecv gates received
     * data.
     */
    private static boolean logSend = true;

    /**
     * 取得日志对象
     * 
     * @return 日志对象
     */
    public static Log getLogger() {
        return logger;
    }

    /**
     * 关闭TCP连接
     * 
     * @param socket
     *            TCP连接
     */
    public static void close(Socket socket) {
        // A null socket is accepted, so finally blocks can call close even when connect threw and
        // the variable was never assigned.
        if (socket != null) {
            if (logger.isDebugEnabled()) {
                // The peer address and port are read before closing, so the debug line still names
                // the remote end.
                Object[] args = { socket.getInetAddress().getHostAddress(),
                        String.valueOf(socket.getPort()) };
                logger.debug(MessageFormat.format("关闭与[{0}:{1}]的连接", args));
            }
            try {
                // A failure on close is swallowed, so the caller gets no sign that closing failed.
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * 建立TCP连接
     * 
     * @param url
     *            TCP链接地址
     * @return TCP连接
     * @throws IOException
     */
    public static Socket connect(String url) throws IOException {
        // Any exception from parsing the URL, checked or unchecked, is replaced by an
        // IllegalArgumentException that carries only the URL text, not the cause.
        TcpClientConfig config;
        try {
            config = new TcpClientConfig(url);
        } catch (Exception e) {
            throw new IllegalArgumentException("无效的TCP链接地址:" + url);
        }
        // Delegates to the config overload, which also applies the config's receive timeout after
        // connecting.
        return connect(config);
    }

    /**
     * 建立TCP连接
     * 
     * @param host
     *            服务器地址
     * @param port
     *            服务器端口
     * @param timeout
     *            超时时间
     * @return TCP连接
     * @throws IOException
     */
    public static Socket connect(String host, int port, int timeout)
            throws IOException {
        // The same argument array feeds the attempt, success and failure log lines.
        Object[] args = { host, String.valueOf(port) };
        logger.debug(MessageFormat.format("连接服务器[{0}:{1}]...", args));
        Socket socket = null;
        try {
            // The socket is created unconnected and then connected with timeout as the connect
            // limit; the same value becomes SO_TIMEOUT, so with 5000 the connect and each later
            // read wait up to 5 seconds, and 0 means no limit for either.
            socket = NetUtil.createNoProxySocket();
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.setSoTimeout(timeout);
            logger.debug(MessageFormat.format("连接服务器[{0}:{1}]成功", args));
            return socket;
        } catch (IOException e) {
            // On failure the half-built socket is closed before rethrowing; socket is still null
            // here if creating it threw.
            NetUtil.closeSocketQuietly(socket);
            logger.debug(MessageFormat.format("连接服务器[{0}:{1}]失败", args));
            throw e;
        }
    }

    /**
     * 建立SSL连接
     * 
     * @param host
     *            服务器地址
     * @param port
     *            服务器端口
     * @param timeout
     *            超时时间
     * @return TCP连接
     * @throws IOException
     */
    public static Socket connectSSL(String host, int port, int timeout)
            throws IOException {
        Object[] args = { host, String.valueOf(port) };
        logger.debug(MessageFormat.format("连接服务器[{0}:{1}]...", args));
        try {
            // Connecting and the handshake are left entirely to NetUtil; this method only adds
            // logging and rethrows the IOException unchanged.
            Socket socket = NetUtil.connectSSL(host, port, timeout);
            logger.debug(MessageFormat.format("连接服务器[{0}:{1}]成功", args));
            return socket;
        } catch (IOException e) {
            logger.debug(MessageFormat.format("连接服务器[{0}:{1}]失败", args));
            throw e;
        }
    }

    /**
     * 建立SSL连接
     * 
     * @param host
     *            服务器地址
     * @param port
     *            服务器端口
     * @param timeout
     *            超时时间
     * @param tm
     *            TrustManager
     * @return TCP连接
     * @throws IOException
     */
    public static Socket connectSSL(String host, int port, int timeout,
            TrustManager tm) throws IOException {
        Object[] args = { host, String.valueOf(port) };
        logger.debug(MessageFormat.format("连接服务器[{0}:{1}]...", args));
        try {
            // Same as the overload above, but the given TrustManager is passed through to NetUtil.
            Socket socket = NetUtil.connectSSL(host, port, timeout, tm);
            logger.debug(MessageFormat.format("连接服务器[{0}:{1}]成功", args));
            return socket;
        } catch (IOException e) {
            logger.debug(MessageFormat.format("连接服务器[{0}:{1}]失败", args));
            throw e;
        }
    }

    /**
     * 建立TCP连接
     * 
     * @param config
     *            TCP配置
     * @return TCP连接
     * @throws IOException
     */
    public static Socket connect(TcpClientConfig config) throws IOException {
        // The config holds two timeouts: the connect timeout is used for connecting and as the
        // first SO_TIMEOUT, and getTimeout then replaces it as the receive timeout.
        String host = config.getHost();
        int port = config.getPort();
        int timeout = config.getConnectTimeout();
        Socket socket = connect(host, port, timeout);
        setRecvTimeout(socket, config.getTimeout());
        return socket;
    }

    /**
     * 接收数据
     * 
     * @param socket
     *            TCP连接
     * @param buffer
     *            数据缓冲区
     * @return 实际接收数据长度
     * @throws IOException
     */
    public static int recv(Socket socket, byte[] buffer) throws IOException {
        // Fails with a named NullPointerException before buffer.length is read.
        if (buffer == null) {
            throw new NullPointerException("buffer");
        }
        return recv(socket, buffer, 0, buffer.length);
    }

    /**
     * 接收数据
     * 
     * @param socket
     *            TCP连接
     * @param buffer
     *            数据缓冲区
     * @param off
     *            数据写入位置
     * @param len
     *            期望接收长度
     * @return 实际接收数据长度
     * @throws IOException
     */
    public static int recv(Socket socket, byte[] buffer, int off, int len)
            throws IOException {
        // The socket stream is wrapped anew on every call and read once; the result may be fewer
        // than len bytes.
        InputStream in = new BlockingInputStream(socket.getInputStream());
        int recvBytes = in.read(buffer, off, len);
        // A negative count means the peer closed the stream, which is reported as EOFException
        // rather than returned.
        if (recvBytes < 0) {
            throw new EOFException("没有收到任何数据,Socket连接已断开");
        }

        // The text dump decodes the bytes with the platform default charset.
        if (logRecv && logger.isDebugEnabled()) {
            String str = toHexString(buffer, off, recvBytes);
            logger.debug("收到数据(HEX):[" + str + "]");
            str = new String(buffer, off, recvBytes);
            logger.debug("收到数据(ASC):\r\n" + str);
        }

        // A short read is only logged as a warning; the caller gets the real count and must loop
        // itself if it needs exactly len bytes.
        if (recvBytes < len) {
            logger.warn("实际接收长度[" + recvBytes + "]小于指定长度[" + len + "]");
        }

        return recvBytes;
    }

    /**
     * 接收一份数据(4字节网络序长度+数据)。
     * 
     * @param socket
     *            TCP连接
     * @return 实际接收数据缓冲区
     * @throws IOException
     *             IO异常
     */
    public static byte[] recvByBigEndianIntLength(Socket socket)
            throws IOException {
        // Reads one frame: 4 header bytes holding the body length, most significant byte first,
        // then the body.
        InputStream in = new BlockingInputStream(socket.getInputStream());

        byte[] lenbuf = new byte[4];
        // The header is taken from a single read call; fewer than 4 bytes raise SocketException
        // instead of reading again.
        int recvBytes = in.read(lenbuf);
        if (recvBytes < 0) {
            throw new EOFException("没有收到任何数据,Socket连接已断开");
        }
        if (logRecv && logger.isDebugEnabled()) {
            String str = toHexString(lenbuf, 0, recvBytes);
            logger.debug("收到长度(HEX):[" + str + "]");
        }

        if (recvBytes < lenbuf.length) {
            throw new SocketException("长度数据不足");
        }

        // Bytes are masked to unsigned before shifting, e.g. 00 00 01 2C gives 300, and 80 00 00
        // 00 gives -2147483648 because the top bit sets the sign.
        int len = (((lenbuf[0] & 0xFF) << 24) | ((lenbuf[1] & 0xFF) << 16)
                | ((lenbuf[2] & 0xFF) << 8) | ((lenbuf[3] & 0xFF) << 0));
        if (logRecv && logger.isDebugEnabled()) {
            logger.debug("收到长度(DEC):[" + len + "]");
        }

        // Runs before allocation, so a corrupt or hostile header cannot request a negative array
        // or one above 10 MiB (10485760 bytes).
        if (len < 0 || len > 10 * 1024 * 1024) {
            throw new IOException("长度非法:" + len);
        }

        // A zero length gives an empty array; reading into it returns 0 rather than -1, so an
        // empty body comes back as an empty array.
        byte[] recvBuf = new byte[len];
        recvBytes = in.read(recvBuf);
        if (recvBytes < 0) {
            throw new EOFException("读取数据内容失败,Socket连接已断开.");
        }
        if (logRecv && logger.isDebugEnabled()) {
            String str = toHexString(recvBuf, 0, recvBytes);
            logger.debug("收到数据(HEX):[" + str + "]");
            String str1 = new String(recvBuf, 0, recvBytes);
            logger.debug("收到数据(ASC):\r\n" + str1);
        }

        // A body shorter than the header promised is an error, so a returned array is always fully
        // filled.
        if (recvBytes < len) {
            logger.error("数据实际内容长度与包头长度不匹配.");
            throw new IOException("数据实际内容长度与包头长度不匹配");
        }

        return recvBuf;
    }

    /**
     * 接收一份数据(2字节网络序长度+数据)。
     * 
     * @param socket
     *            TCP连接
     * @return 实际接收数据缓冲区
     * @throws IOException
     *             IO异常
     */
    public static byte[] recvByBigEndianShortIntLength(Socket socket)
            throws IOException {
        InputStream in = new BlockingInputStream(socket.getInputStream());

        // Same framing as the 4-byte variant, but with a 2-byte big-endian length header.
        byte[] lenbuf = new byte[2];
        int recvBytes = in.read(lenbuf);
        if (recvBytes < 0) {
            throw new EOFException("没有收到任何数据,Socket连接已断开");
        }
        if (logRecv && logger.isDebugEnabled()) {
            String str = toHexString(lenbuf, 0, recvBytes);
            logger.debug("收到长度(HEX):[" + str + "]");
        }

        if (recvBytes < lenbuf.length) {
            throw new SocketException("长度数据不足");
        }

        // Two masked bytes give a value from 0 to 65535, e.g. 01 00 gives 256.
        int len = (((lenbuf[0] & 0xFF) << 8) | ((lenbuf[1] & 0xFF) << 0));
        if (logRecv && logger.isDebugEnabled()) {
            logger.debug("收到长度(DEC):[" + len + "]");
        }

        if (len < 0 || len > 0xFFFF) {
            throw new IOException("长度非法:" + len);
        }

        // The body is read once into an array of exactly the announced size, and a short read
        // below raises IOException.
        byte[] recvBuf = new byte[len];
        recvBytes = in.read(recvBuf);
        if (recvBytes < 0) {
            throw new EOFException("读取数据内容失败,Socket连接已断开.");
        }
        if (logRecv && logger.isDebugEnabled()) {
            String str = toHexString(recvBuf, 0, recvBytes);
            logger.debug("收到数据(HEX):[" + str + "]");
            String str1 = new String(recvBuf, 0, recvBytes);
            logger.debug("收到数据(ASC):\r\n" + str1);
        }

        if (recvBytes < len) {
            logger.error("数据实际内容长度与包头长度不匹配.");
            throw new IOException("数据实际内容长度与包头长度不匹配");
        }

        return recvBuf;
    }

    /**
     * 接收数据，直到Socket缓冲区中有有效的数据
     * 
     * @param socket
     *            TCP连接
     * @return 实际接收数据缓冲区
     * @throws IOException
     *             IO异常
     */
    public static byte[] recvUntilAvailable(Socket socket) throws IOException {
        // Uses the raw socket stream and polls it instead of blocking in read.
        InputStream in = socket.getInputStream();
        // The socket's SO_TIMEOUT becomes the polling budget; 0 (no limit) turns into
        // Integer.MAX_VALUE milliseconds.
        int timeout = socket.getSoTimeout();
        timeout = timeout > 0 ? timeout : Integer.MAX_VALUE;
        int timer = 0;
        // available() is checked before each one-second sleep, so with a 2500 ms timeout the loop
        // gives up after the third sleep, when timer reaches 3000.
        while (in.available() <= 0) {
            try {
                Thread.sleep(1000);
                timer += 1000;
            } catch (InterruptedException e) {
                // Sets the interrupt flag again before converting the interruption to
                // InterruptedIOException, so callers up the stack can still see it.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("read data interrupted");
            }
            if (timer >= timeout) {
                throw new SocketTimeoutException("read data timeout");
            }
        }

        // The buffer is sized to what available() reports at this moment; bytes that arrive later
        // stay in the stream for the next call.
        byte[] buffer = new byte[in.available()];
        in.read(buffer);
        // Errors while logging are swallowed so they cannot cost the caller the data already
        // received.
        try {
            if (logRecv && logger.isDebugEnabled()) {
                String str = toHexString(buffer);
                logger.debug("收到数据(HEX):[" + str + "]");
                str = new String(buffer);
                logger.debug("收到数据(ASC):[" + str + "]");
            }
        } catch (Exception e) {
            // ignore
        }

        return buffer;
    }

    /**
     * 发送数据
     * 
     * @param socket
     *            TCP连接
     * @param buffer
     *            数据缓冲区
     * @throws IOException
     */
    public static void send(Socket socket, byte[] buffer) throws IOException {
        // Named NullPointerException before buffer.length is read.
        if (buffer == null) {
            throw new NullPointerException("buffer");
        }
        send(socket, buffer, 0, buffer.length);
    }

    /**
     * 发送数据
     * 
     * @param socket
     *            TCP连接
     * @param buffer
     *            数据缓冲区
     * @param off
     *            数据起始位置
     * @param len
     *            发送长度
     * @throws IOException
     */
    public static void send(Socket socket, byte[] buffer, int off, int len)
            throws IOException {
        try {
            // The payload is dumped before writing, so a failed send still shows what was
            // attempted.
            if (logSend && logger.isDebugEnabled()) {
                String str = toHexString(buffer, off, len);
                logger.debug("发送数据(HEX):[" + str + "]");
                str = new String(buffer, off, len);
                logger.debug("发送数据(ASC):[" + str + "]");
            }
            // Writes straight to the socket stream; an IOException is logged with its stack trace
            // and rethrown.
            socket.getOutputStream().write(buffer, off, len);
            if (logSend && logger.isDebugEnabled()) {
                logger.debug("发送数据完成");
            }
        } catch (IOException e) {
            logger.error("发送数据失败", e);
            throw e;
        }
    }

    /**
     * 发送接收。一份数据带4字节网络序长度
     * 
     * @param socket
     *            TCP连接
     * @param buffer
     *            数据缓冲区
     * @return 接收数据
     * @throws IOException
     *             IO异常
     */
    public static byte[] sendRecvByBigEndianIntLength(Socket socket,
            byte[] buffer) throws IOException {
        // The request frame is written completely before the reply frame is read from the same
        // socket.
        sendWithBigEndianIntLength(socket, buffer, 0, buffer.length);
        return recvByBigEndianIntLength(socket);
    }

    /**
     * 发送接收。一份数据带4字节网络序长度
     * 
     * @param socket
     *            TCP连接
     * @param buffer
     *            数据缓冲区
     * @param off
     *            数据写入位置
     * @param len
     *            数据长度
     * @return 接收数据
     * @throws IOException
     *             IO异常
     */
    public static byte[] sendRecvByBigEndianIntLength(Socket socket,
            byte[] buffer, int off, int len) throws IOException {
        // Same exchange as above, but only len bytes of buffer starting at off are sent as the
        // body.
        sendWithBigEndianIntLength(socket, buffer, off, len);
        return recvByBigEndianIntLength(socket);
    }

    /**
     * 发送接收。一份数据带4字节网络序长度
     * 
     * @param tcpUrl
     *            TCP链接地址
     * @param buffer
     *            数据缓冲区
     * @return 接收数据
     * @throws IOException
     *             IO异常
     */
    public static byte[] sendRecvByBigEndianIntLength(String tcpUrl,
            byte[] buffer) throws IOException {
        // Delegates to the URL overload with the whole buffer; that overload opens and closes the
        // socket.
        return sendRecvByBigEndianIntLength(tcpUrl, buffer, 0, buffer.length);
    }

    /**
     * 发送接收。一份数据带4字节网络序长度
     * 
     * @param tcpUrl
     *            TCP链接地址
     * @param buffer
     *            数据缓冲区
     * @param off
     *            数据写入位置
     * @param len
     *            数据长度
     * @return 接收数据
     * @throws IOException
     *             IO异常
     */
    public static byte[] sendRecvByBigEndianIntLength(String tcpUrl,
            byte[] buffer, int off, int len) throws IOException {
        Socket socket = null;
        try {
            // Opens a new connection for each exchange; finally closes it on success or error, and
            // close tolerates null when connect threw.
            socket = connect(tcpUrl);
            return sendRecvByBigEndianIntLength(socket, buffer, off, len);
        } finally {
            close(socket);
        }
    }

    /**
     * 发送接收。一份数据带4字节网络序长度
     * 
     * @param host
     *            服务器地址
     * @param port
     *            服务器端口
     * @param timeout
     *            超时时间
     * @param buffer
     *            数据缓冲区
     * @return 接收数据
     * @throws IOException
     *             IO异常
     */
    public static byte[] sendRecvByBigEndianIntLength(String host, int port,
            int timeout, byte[] buffer) throws IOException {
        // Sends the whole buffer through the host and port overload, which owns the socket.
        return sendRecvByBigEndianIntLength(host, port, timeout, buffer, 0,
                buffer.length);
    }

    /**
     * 发送接收。一份数据带4字节网络序长度
     * 
     * @param host
     *            服务器地址
     * @param port
     *            服务器端口
     * @param timeout
     *            超时时间
     * @param buffer
     *            数据缓冲区
     * @param off
     *            数据写入位置
     * @param len
     *            数据长度
     * @return 接收数据
     * @throws IOException
     *             IO异常
     */
    public static byte[] sendRecvByBigEndianIntLength(String host, int port,
            int timeout, byte[] buffer, int off, int len) throws IOException {
        Socket socket = null;
        try {
            // The single timeout applies to connecting and to every read of the reply, since
            // connect sets it as SO_TIMEOUT.
            socket = connect(host, port, timeout);
            return sendRecvByBigEndianIntLength(socket, buffer, off, len);
        } finally {
            close(socket);
        }
    }

    /**
     * 发送接收。一份数据带4字节网络序长度
     * 
     * @param host
     *            服务器地址
     * @param port
     *            服务器端口
     * @param timeout
     *            超时时间
     * @param data
     *            数据内容
     * @return 接收的数据
     * @throws IOException
     */
    public static String sendRecvByBigEndianIntLength(String host, int port,
            int timeout, String data) throws IOException {
        // Null data is sent as an empty frame, which is just the header 00 00 00 00.
        byte[] buffer;
        if (data == null) {
            buffer = new byte[0];
        } else {
            // The request is encoded with the platform default charset, and the reply is decoded
            // with the same charset.
            buffer = data.getBytes();
        }
        byte[] recv = sendRecvByBigEndianIntLength(host, port, timeout, buffer,
                0, buffer.length);
        return new String(recv);
    }

    /**
     * 发送接收。一份数据带2字节网络序长度
     * 
     * @param socket
     *            TCP连接
     * @param buffer
     *            数据缓冲区
     * @return 接收数据
     * @throws IOException
     *             IO异常
     */
    public static byte[] sendRecvByBigEndianShortIntLength(Socket socket,
            byte[] buffer) throws IOException {
        // The 2-byte request frame is written completely before the 2-byte reply frame is read
        // from the same socket.
        sendWithBigEndianShortIntLength(socket, buffer, 0, buffer.length);
        return recvByBigEndianShortIntLength(socket);
    }

    /**
     * 发送接收。一份数据带2字节网络序长度
     * 
     * @param socket
     *            TCP连接
     * @param buffer
     *            数据缓冲区
     * @param off
     *            数据写入位置
     * @param len
     *            数据长度
     * @return 接收数据
     * @throws IOException
     *             IO异常
     */
    public static byte[] sendRecvByBigEndianShortIntLength(Socket socket,
            byte[] buffer, int off, int len) throws IOException {
        // Sends only len bytes of buffer from off as the body, then reads one reply frame.
        sendWithBigEndianShortIntLength(socket, buffer, off, len);
        return recvByBigEndianShortIntLength(socket);
    }

    /**
     * 发送接收。一份数据带2字节网络序长度
     * 
     * @param tcpUrl
     *            TCP链接地址
     * @param buffer
     *            数据缓冲区
     * @return 接收数据
     * @throws IOException
     *             IO异常
     */
    public static byte[] sendRecvByBigEndianShortIntLength(String tcpUrl,
            byte[] buffer) throws IOException {
        // One connection per call, closed in finally even if the send or the receive throws.
        Socket socket = null;
        try {
            socket = connect(tcpUrl);
            return sendRecvByBigEndianShortIntLength(socket, buffer, 0,
                    buffer.length);
        } finally {
            close(socket);
        }
    }

    /**
     * 发送接收。一份数据带2字节网络序长度
     * 
     * @param tcpUrl
     *            TCP链接地址
     * @param buffer
     *            数据缓冲区
     * @param off
     *            数据写入位置
     * @param len
     *            数据长度
     * @return 接收数据
     * @throws IOException
     *             IO异常
     */
    public static byte[] sendRecvByBigEndianShortIntLength(String tcpUrl,
            byte[] buffer, int off, int len) throws IOException {
        Socket socket = null;
        try {
            // Same lifecycle as the overload above, but only the given slice of buffer is sent.
            socket = connect(tcpUrl);
            return sendRecvByBigEndianShortIntLength(socket, buffer, off, len);
        } finally {
            close(socket);
        }
    }

    /**
     * 发送接收。一份数据带2字节网络序长度
     * 
     * @param host
     *            服务器地址
     * @param port
     *            服务器端口
     * @param timeout
     *            超时时间
     * @param buffer
     *            数据缓冲区
     * @return 接收数据
     * @throws IOException
     *             IO异常
     */
    public static byte[] sendRecvByBigEndianShortIntLength(String host,
            int port, int timeout, byte[] buffer) throws IOException {
        // Named NullPointerException before buffer.length is read.
        if (buffer == null) {
            throw new NullPointerException("buffer");
        }
        return sendRecvByBigEndianShortIntLength(host, port, timeout, buffer, 0,
                buffer.length);
    }

    /**
     * 发送接收。一份数据带2字节网络序长度
     * 
     * @param host
     *            服务器地址
     * @param port
     *            服务器端口
     * @param timeout
     *            超时时间
     * @param buffer
     *            数据缓冲区
     * @param off
     *            数据写入位置
     * @param len
     *            数据长度
     * @return 接收数据
     * @throws IOException
     *             IO异常
     */
    public static byte[] sendRecvByBigEndianShortIntLength(String host,
            int port, int timeout, byte[] buffer, int off, int len)
            throws IOException {
        Socket socket = null;
        try {
            // The timeout bounds both the connect and the reads of the reply frame.
            socket = connect(host, port, timeout);
            return sendRecvByBigEndianShortIntLength(socket, buffer, off, len);
        } finally {
            close(socket);
        }
    }

    /**
     * 发送接收。一份数据带2字节网络序长度
     * 
     * @param host
     *            服务器地址
     * @param port
     *            服务器端口
     * @param timeout
     *            超时时间
     * @param data
     *            数据内容
     * @return 接收的数据
     * @throws IOException
     */
    public static String sendRecvByBigEndianShortIntLength(String host,
            int port, int timeout, String data) throws IOException {
        // Null data becomes an empty frame with header 00 00; both directions use the platform
        // default charset.
        byte[] buffer;
        if (data == null) {
            buffer = new byte[0];
        } else {
            buffer = data.getBytes();
        }
        byte[] recv = sendRecvByBigEndianShortIntLength(host, port, timeout,
                buffer, 0, buffer.length);
        return new String(recv);
    }

    /**
     * 发送一份带4字节网络序长度的数据
     * 
     * @param socket
     *            TCP连接
     * @param buffer
     *            数据缓冲区
     * @throws IOException
     *             IO异常
     */
    public static void sendWithBigEndianIntLength(Socket socket, byte[] buffer)
            throws IOException {
        // Named NullPointerException before buffer.length is read.
        if (buffer == null) {
            throw new NullPointerException("buffer");
        }
        sendWithBigEndianIntLength(socket, buffer, 0, buffer.length);
    }

    /**
     * 发送一份带4字节网络序长度的数据
     * 
     * @param socket
     *            TCP连接
     * @param buffer
     *            数据缓冲区
     * @param off
     *            数据写入位置
     * @param len
     *            数据长度
     * @throws IOException
     *             IO异常
     */
    public static void sendWithBigEndianIntLength(Socket socket, byte[] buffer,
            int off, int len) throws IOException {
        try {
            // Unsigned shifts with byte casts keep the low 8 bits of each step, e.g. 300 becomes
            // 00 00 01 2C.
            byte[] lenbuf = {
                    (byte) (len >>> 24),
                    (byte) (len >>> 16),
                    (byte) (len >>> 8),
                    (byte) (len >>> 0),
            };
            // Header and body are put together in memory so they reach the socket in one writeTo
            // call instead of two separate writes.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(lenbuf);
            // An off or len outside buffer throws IndexOutOfBoundsException, which is not an
            // IOException, so the catch below neither logs nor wraps it.
            bos.write(buffer, off, len);

            if (logSend && logger.isDebugEnabled()) {
                String str = toHexString(lenbuf);
                logger.debug("发送长度(HEX):[" + str + "]");
                logger.debug("发送长度(DEC):[" + len + "]");
                str = toHexString(buffer, off, len);
                logger.debug("发送数据(HEX):[" + str + "]");
                String str1 = new String(buffer, off, len);
                logger.debug("发送数据(ASC):\r\n" + str1);
            }
            // Only this write touches the network; an IOException here is logged without its stack
            // trace and rethrown.
            bos.writeTo(socket.getOutputStream());
            // The completion line depends only on the debug level, not on logSend.
            if (logger.isDebugEnabled()) {
                logger.debug("发送数据完成");
            }

        } catch (IOException e) {
            logger.error("发送数据失败");
            throw e;
        }
    }

    /**
     * 发送一份带2字节网络序长度的数据
     * 
     * @param socket
     *            TCP连接
     * @param buffer
     *            数据缓冲区
     * @throws IOException
     *             IO异常
     */
    public static void sendWithBigEndianShortIntLength(Socket socket,
            byte[] buffer) throws IOException {
        if (buffer == null) {
            throw new NullPointerException("buffer");
        }
        sendWithBigEndianShortIntLength(socket, buffer, 0, buffer.length);
    }

    /**
     * 发送一份带2字节网络序长度的数据
     * 
     * @param socket
     *            TCP连接
     * @param buffer
     *            数据缓冲区
     * @param off
     *            数据写入位置
     * @param len
     *            数据长度
     * @throws IOException
     *             IO异常
     */
    public static void sendWithBigEndianShortIntLength(Socket socket,
            byte[] buffer, int off, int len) throws IOException {
        try {
            // The header holds only the low 16 bits of len, so len must be from 0 to 65535 for it
            // to match the body; e.g. 300 becomes 01 2C.
            byte[] lenbuf = {
                    (byte) (len >>> 8),
                    (byte) (len >>> 0),
            };
            // As in the 4-byte variant, the frame is put together in memory and written to the
            // socket in one call.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(lenbuf);
            bos.write(buffer, off, len);

            if (logSend && logger.isDebugEnabled()) {
                String str = toHexString(lenbuf);
                logger.debug("发送长度(HEX):[" + str + "]");
                logger.debug("发送长度(DEC):[" + len + "]");
                str = toHexString(buffer, off, len);
                logger.debug("发送数据(HEX):[" + str + "]");
                String str1 = new String(buffer, off, len);
                logger.debug("发送数据(ASC):\r\n" + str1);
            }
            // A failure here is logged without its stack trace and rethrown to the caller.
            bos.writeTo(socket.getOutputStream());
            if (logger.isDebugEnabled()) {
                logger.debug("发送数据完成");
            }

        } catch (IOException e) {
            logger.error("发送数据失败");
            throw e;
        }
    }

    /**
     * 设置TCP接收超时
     * 
     * @param socket
     *            TCP连接
     * @param soTimeout
     *            SO超时
     */
    public static void setRecvTimeout(Socket socket, int soTimeout) {
        // A null socket is ignored, and a SocketException is swallowed, which leaves the previous
        // timeout in force.
        if (socket != null) {
            try {
                socket.setSoTimeout(soTimeout);
            } catch (SocketException e) {
                // ignore
            }
        }
    }

    /**
     * Hex formatting of traffic is delegated to HexDump, covering the whole array.
     */
    private static String toHexString(byte[] array) {
        return toHexString(array, 0, array.length);
    }

    /**
     * Formats only the given slice, so dumps show exactly the bytes sent or received.
     */
    private static String toHexString(byte[] array, int offset, int length) {
        return HexDump.toHexString(array, offset, length);
    }

    /**
     * 设置是否记录接收信息
     * 
     * @param logRecv
     *            是否记录
     */
    public static void setLogRecv(boolean logRecv) {
        // The flag is static, so the change affects receive logging for every caller in the
        // process.
        TcpUtil.logRecv = logRecv;
    }

    /**
     * 设置是否记录发送信息
     * 
     * @param logSend
     *            是否记录
     */
    public static void setLogSend(boolean logSend) {
        // The flag is static, so the change affects send logging for every caller in the process.
        TcpUtil.logSend = logSend;
    }
}
