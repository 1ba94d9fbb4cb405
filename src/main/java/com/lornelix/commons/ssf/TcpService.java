/*
 * Listens on a TCP port, optionally over SSL, and hands each accepted socket to a thread pool.
 * start() launches a daemon listener thread that runs run(). run() builds the server socket, the
 * connection group and two executors in initInternal(), then polls accept() with a 50 ms timeout
 * so it can re-check the volatile running flag that stop() clears. accept() enforces
 * maxConnection, applies socket options, registers a TcpConnection and submits a TcpAcceptor
 * carrying this service to the acceptor pool. When the inner loop ends, the server socket is
 * closed and both pools are drained and discarded; an IOException before any connection was
 * accepted ends the listener, otherwise the outer loop rebuilds everything while running is true.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.StringManager;
import com.lornelix.commons.util.IOUtil;
import com.lornelix.commons.util.NetUtil;
import com.lornelix.commons.util.StringUtil;

import edu.emory.mathcs.backport.java.util.concurrent.ExecutorService;
import edu.emory.mathcs.backport.java.util.concurrent.LinkedBlockingQueue;
import edu.emory.mathcs.backport.java.util.concurrent.RejectedExecutionHandler;
import edu.emory.mathcs.backport.java.util.concurrent.ThreadPoolExecutor;
import edu.emory.mathcs.backport.java.util.concurrent.TimeUnit;
import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * TCP网络服务。<br>
 * 本类的主要功能是监听本地端口和接收连接，<br>
 * 成功建立连接后，交由TcpAcceptor在acceptor线程池中处理。<br>
 * 
 */
public class TcpService implements Runnable, Lifecycle
{

    /**
     * Shared by all instances so each service gets a distinct thread name: the first created is
     * TcpService-1, the second TcpService-2.
     */
    protected static final AtomicInteger seq = new AtomicInteger(1);

    /**
     * Names the listener thread and prefixes the names of the acceptor and worker pool threads.
     */
    protected final String threadName = "TcpService-" + seq.getAndIncrement();

    protected final StringManager sm = StringManager.get(TcpService.class);

    /**
     * getClass() rather than a fixed class, so a subclass logs under its own name.
     */
    protected final Log logger = LogFactory.getLog(this.getClass());

    /**
     * Replaced by every initServerSocket() call and closed in run()'s finally block; it is not
     * nulled, so between runs it holds the closed socket.
     */
    protected ServerSocket serverSocket;

    protected String name = "TcpService";

    /**
     * Volatile because start() and stop() write it from caller threads while the listener thread
     * reads it on every 50 ms accept poll.
     */
    protected volatile boolean running = false;

    /**
     * Written only by the synchronized start(), which uses it to tell whether an earlier listener
     * thread is still alive.
     */
    private Thread listener;

    // ------以下属性值为建议值------//

    protected int port = 9500;

    /**
     * Resolved with InetAddress.getByName at bind time; the default wildcard address listens on
     * all local interfaces.
     */
    protected String bindAddr = "0.0.0.0";

    /**
     * Compared with the connection group size in accept() for each new socket, and also sizes the
     * listen backlog in initServerSocket().
     */
    protected int maxConnection = 500;

    protected int acceptorPoolSize = 16;

    protected int acceptorQueueSize = 2500;

    protected int workerPoolSize = 32;

    protected int workerQueueSize = 5000;

    /**
     * Applied in milliseconds as SO_TIMEOUT on each accepted socket, so a blocked read fails after
     * 10 seconds by default.
     */
    protected int readTimeout = 10000;

    /**
     * Not read in this class; only exposed through its getter and setter.
     */
    protected int handleTimeout = 50000;

    protected boolean handleAsync = false;

    protected boolean keepAlive = true;

    /**
     * Only values above zero turn SO_LINGER on; zero or the default -1 leave the platform setting
     * untouched.
     */
    protected int soLinger = -1;// 秒

    /**
     * Applied both to the server socket before it binds and to each accepted socket.
     */
    protected boolean reuseAddress = true;

    /**
     * Only selects which startup message initServerSocket() logs.
     */
    protected boolean persistent = false;

    // ------以下属性值为建议值------//

    protected ExecutorService acceptorExecutor;

    /**
     * Built and torn down together with the acceptor pool; nothing in this class submits to it,
     * and it is exposed through getWorkerExecutor().
     */
    protected ExecutorService workerExecutor;

    /**
     * When null, initInternal() falls back to TcpServiceRejectHandler.DefaultRejectHandler;
     * whichever handler is chosen serves both pools.
     */
    protected TcpServiceRejectHandler rejectedHandler;

    protected TransportFactory transportFactory;

    protected Dispatcher dispatcher;

    protected ServiceContextFactory serviceContextFactory = new DefaultServiceContextFactory();

    /**
     * When non-null, initServerSocket() creates an SSL server socket instead of a plain one.
     */
    protected SSLServiceConfigInfo sslServiceConfigInfo;

    /**
     * Created once and named after the service, then cleared on each later initialization so
     * connections from an earlier run do not count against maxConnection.
     */
    protected TcpConnectionGroup connectionGroup;

    /**
     * Binds serverSocket, plain or SSL, sets the accept poll timeout and logs the start. Every
     * checked security exception becomes an IOException carrying only the message, so run() treats
     * an SSL setup failure like a bind failure.
     */
    protected void initServerSocket() throws IOException
    {
        // Ten pending connections per allowed connection, capped at 5000: the default 500 gives
        // min(5000, 5000) = 5000, while maxConnection 100 gives 1000.
        int backlog = Math.min(maxConnection * 10, 5000);

        // Shadows the field; an unresolvable name throws UnknownHostException, an IOException,
        // before any socket is created.
        InetAddress bindAddr = InetAddress.getByName(this.bindAddr);

        SSLServiceConfigInfo sslConfig = sslServiceConfigInfo;

        if (sslConfig != null)
        {
            InputStream in = null;

            SSLContext sslContext;

            try
            {
                sslContext = SSLContext.getInstance(sslConfig.getSslType());

                KeyManagerFactory kmf = KeyManagerFactory.getInstance(sslConfig.getKeyManagerAlgorithm());

                KeyStore ks = KeyStore.getInstance(sslConfig.getKeyStoreType());

                // "classpath:" is ten characters, so substring(10) drops it and replaceFirst
                // removes one leading slash, since system class loader resource names carry none:
                // "classpath:/ssl/server.jks" becomes "ssl/server.jks".
                if (sslConfig.getKeyStoreFile().startsWith("classpath:"))
                {
                    in = ClassLoader.getSystemResourceAsStream(sslConfig.getKeyStoreFile().substring(10).replaceFirst("^/", ""));
                }
                else
                {
                    in = new FileInputStream(new File(sslConfig.getKeyStoreFile()));
                }

                // KeyStore.load with a null stream, as from a missing classpath resource,
                // initializes an empty store rather than failing.
                ks.load(in, sslConfig.getKeyStorePassword().toCharArray());

                // The key password unlocks the private key entries and may differ from the store
                // password; a wrong one raises UnrecoverableKeyException.
                kmf.init(ks, sslConfig.getKeyPassword().toCharArray());

                // Left null when no trust store is configured, so SSLContext.init falls back to
                // the installed providers' default trust managers.
                TrustManager[] tms = null;

                if (StringUtil.isNotEmpty(sslConfig.getTrustStoreFile()))
                {
                    // 密钥库的输入流已读完，先关闭再打开信任库
                    IOUtil.closeQuietly(in);

                    if (sslConfig.getTrustStoreFile().startsWith("classpath:"))
                    {
                        in = ClassLoader.getSystemResourceAsStream(sslConfig.getTrustStoreFile().substring(10).replaceFirst("^/", ""));
                    }
                    else
                    {
                        in = new FileInputStream(new File(sslConfig.getTrustStoreFile()));
                    }

                    TrustManagerFactory tmf = TrustManagerFactory
                            .getInstance(sslConfig.getTrustManagerAlgorithm());

                    KeyStore tks = KeyStore.getInstance(sslConfig.getTrustStoreType());

                    tks.load(in, sslConfig.getTrustStorePassword().toCharArray());

                    tmf.init(tks);

                    tms = tmf.getTrustManagers();
                }

                // A null SecureRandom lets SSLContext use its default source of randomness.
                sslContext.init(kmf.getKeyManagers(), tms, null);
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new IOException(e.getMessage());
            }
            catch (KeyStoreException e)
            {
                throw new IOException(e.getMessage());
            }
            catch (CertificateException e)
            {
                throw new IOException(e.getMessage());
            }
            catch (UnrecoverableKeyException e)
            {
                throw new IOException(e.getMessage());
            }
            catch (KeyManagementException e)
            {
                throw new IOException(e.getMessage());
            }
            finally
            {
                // Closes whatever in holds last: the trust store stream if one was opened,
                // otherwise the key store stream.
                IOUtil.closeQuietly(in);
            }

            // Created unbound so SO_REUSEADDR can be set before bind; ServerSocket leaves its
            // effect undefined if set after binding.
            serverSocket = sslContext.getServerSocketFactory().createServerSocket();

            serverSocket.setReuseAddress(this.reuseAddress);

            serverSocket.bind(new InetSocketAddress(bindAddr, port), backlog);

            ((SSLServerSocket) serverSocket).setNeedClientAuth(sslConfig.isNeedClientAuth());
        }
        else
        {
            serverSocket = new ServerSocket();

            serverSocket.setReuseAddress(this.reuseAddress);

            serverSocket.bind(new InetSocketAddress(bindAddr, port), backlog);
        }

        // accept() now throws SocketTimeoutException after 50 ms without a client, which returns
        // control to run() so it can re-check running; on an idle port stop() takes effect within
        // about 50 ms.
        serverSocket.setSoTimeout(50);

        // The same three values, service name, bind address text and port, fill the listener
        // messages in run() and tryBindPort().
        Object args[] = new Object[] { name, this.bindAddr, String.valueOf(port) };

        if (this.persistent)
        {
            logger.info(sm.getString("tcpservice.started.persistent", args));
        }
        else
        {
            logger.info(sm.getString("tcpservice.started", args));
        }
    }

    /**
     * Called at the start of each outer pass in run() and builds everything that run()'s finally
     * block tears down: the bound socket, a fresh pair of executors and an empty connection group.
     * If binding throws, this pass creates no executors.
     */
    protected void initInternal() throws Exception
    {
        this.initServerSocket();

        if (this.connectionGroup == null)
        {
            this.connectionGroup = new TcpConnectionGroup();

            this.connectionGroup.setName(name);
        }
        else
        {
            this.connectionGroup.clear();
        }

        RejectedExecutionHandler ch = null;

        if (rejectedHandler == null)
        {
            ch = new TcpServiceRejectHandler.DefaultRejectHandler();
        }
        else
        {
            ch = rejectedHandler;
        }

        // With a bounded LinkedBlockingQueue, ThreadPoolExecutor only adds threads beyond the core
        // size once the queue (acceptorQueueSize) is full. The 256 limit, the most that
        // setAcceptorPoolSize allows, therefore applies only under heavy backlog.
        acceptorExecutor = new ThreadPoolExecutor(acceptorPoolSize, 256, 10, TimeUnit.MINUTES,
                new LinkedBlockingQueue(acceptorQueueSize), new TcpServiceThreadFactory(threadName + "-acceptor-"),
                ch);

        // Same layout as the acceptor pool, using workerPoolSize and workerQueueSize; a queue size
        // of zero or less makes LinkedBlockingQueue throw IllegalArgumentException here.
        workerExecutor = new ThreadPoolExecutor(workerPoolSize, 256, 10, TimeUnit.MINUTES, new LinkedBlockingQueue(
                workerQueueSize), new TcpServiceThreadFactory(threadName + "-worker-"), ch);
    }

    /**
     * Runs on the listener thread for each accepted socket, so it only checks the limit, registers
     * and configures the connection, and leaves protocol handling to TcpAcceptor on the acceptor
     * pool. Once conn exists, any exception closes it through the catch blocks.
     */
    protected void accept(Socket socket)
    {
        TcpConnection conn = null;

        try
        {
            if (logger.isDebugEnabled())
            {
                Object args[] = new Object[] { socket.getInetAddress().getHostAddress(),
                        String.valueOf(socket.getPort()), socket.getLocalAddress().getHostAddress(),
                        String.valueOf(socket.getLocalPort()) };

                logger.debug((sm.getString("tcpserver.connected.with.client", args)));
            }

            // With maxConnection 500 and 500 connections in the group, the next socket is logged
            // and closed without any TcpConnection being made.
            int connections = this.connectionGroup.size();

            if (connections >= this.maxConnection)
            {
                Object[] args = { //
                String.valueOf(connections), socket.getInetAddress().getHostAddress(),
                        String.valueOf(socket.getPort()) };

                logger.warn((sm.getString("tcpservice.reject.connection", args)));

                NetUtil.closeSocketQuietly(socket, true, true);

                return;
            }

            conn = new TcpConnection(socket);

            // Registered before the options are set, so if setting one throws, the catch blocks
            // have a conn to close.
            this.connectionGroup.add(conn);

            socket.setKeepAlive(keepAlive);

            socket.setSoTimeout(readTimeout);

            socket.setReuseAddress(this.reuseAddress);

            if (this.soLinger > 0)
            {
                socket.setSoLinger(true, this.soLinger);
            }

            TcpAcceptor acceptor = new TcpAcceptor();

            acceptor.setConnection(conn);

            acceptor.setService(this);

            // Once the acceptor pool is at its 256-thread maximum and its queue is full, execute
            // hands the task to the reject handler chosen in initInternal().
            acceptorExecutor.execute(acceptor);
        }
        catch (SocketException e)
        {
            // This indicates a problem with the Socket connection to the
            // client.
            logger.error("client.socket.exception", e);

            if (conn != null)
            {
                conn.close();
            }
        }
        catch (Exception e)
        {
            logger.error("handle.socket.exception", e);

            if (conn != null)
            {
                // 关闭连接
                conn.close();
            }
        }
    }

    /**
     * Probes whether the port can be bound by opening and then closing a throwaway ServerSocket
     * with backlog 1; it does not touch serverSocket and run() does not call it. Bind conflicts,
     * recognised by BindException or JVM_BIND in the upper-cased message, surface as BindException
     * with the port-in-use message; other failures are logged and rethrown as plain IOException,
     * so callers can tell them apart by type.
     */
    public void tryBindPort() throws IOException
    {
        boolean bindState = false;

        ServerSocket socket = null;

        try
        {
            InetAddress bindAddr = InetAddress.getByName(this.bindAddr);

            socket = new ServerSocket(port, 1, bindAddr);

            bindState = true;
        }
        catch (IOException e)
        {
            Object args[] = new Object[] { this.name, this.bindAddr, String.valueOf(port) };

            if (!(e instanceof BindException) && e.getMessage().toUpperCase().indexOf("JVM_BIND") <= 0)
            {
                String msg = sm.getString("tcpserver.listener.bind.error", args);

                logger.error(msg, e);

                throw new IOException(msg);
            }
            else
            {
                throw new BindException(sm.getString("tcpserver.listener.port.inuse", args));
            }
        }
        finally
        {
            // Closes only after a successful bind; close errors are ignored because the probe
            // already got its answer.
            if (bindState)
            {
                try
                {
                    if (socket != null)
                    {
                        socket.close();

                        socket = null;
                    }
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        }
    }

    public void run()
    {
        // The flag is set here, so isRunning() stays false until the listener thread actually
        // runs; start() sets it only for a listener thread that is still alive.
        this.running = true;

        // Stays true until the first successful accept; an IOException while it is still true,
        // such as a bind or SSL setup failure in initInternal(), stops the listener instead of
        // retrying.
        boolean firstAccept = true;

        while (this.running)
        {
            try
            {
                this.initInternal();

                // 只要没有请求shutdown, 监听器不终止
                while (this.running)
                {
                    Socket socket = null;

                    try
                    {
                        // Blocks at most 50 ms because of the timeout set in initServerSocket().
                        socket = serverSocket.accept();

                        if (firstAccept)
                        {
                            firstAccept = false;
                        }
                    }
                    // 当超时发生的时候, 可以检测下面的流程, 让监听线程终止
                    catch (SocketTimeoutException ste)
                    {
                        // Ignore: normal condition
                    }

                    // 有可能根本没有连接, 也就是超时
                    if (socket != null)
                    {
                        accept(socket);
                    }
                }
            }
            catch (IOException e)
            {
                Object args[] = new Object[] { this.name, this.bindAddr, String.valueOf(port) };

                logger.error(sm.getString("tcpserver.listener.error", args), e);

                // After at least one accepted connection, an IOException falls through to the
                // finally block, and the outer loop rebinds and rebuilds the pools while running
                // is true.
                if (firstAccept)
                {
                    // 不在重新启动
                    break;
                }

            }
            catch (Throwable t)
            {
                // Errors other than IOException never leave the loop, whatever firstAccept holds,
                // so the outer loop runs initInternal() again while running is true.
                logger.fatal(sm.getString("tcpserver.listener.fatal", this.name), t);
            }
            finally
            {
                // Runs after every pass, including the break, so the port is released before any
                // rebind.
                try
                {

                    if (serverSocket != null)
                    {
                        serverSocket.close();
                    }
                }
                catch (Exception e)
                {
                    // ignore
                }

                if (acceptorExecutor != null)
                {
                    try
                    {
                        // shutdown lets queued acceptors finish; waiting up to 60 seconds per pool
                        // before shutdownNow interrupts the rest means the listener can take up to
                        // two minutes to exit after stop().
                        acceptorExecutor.shutdown();

                        acceptorExecutor.awaitTermination(60, TimeUnit.SECONDS);
                    }
                    catch (Exception e)
                    {
                        logger.error("Shutdown acceptorExecutor error!!!", e);

                    }
                    finally
                    {
                        acceptorExecutor.shutdownNow();

                        // Nulling keeps this block from shutting the same pool down again if the
                        // next initInternal() fails before making new pools, and makes
                        // getAcceptorExecutor() return null between runs.
                        acceptorExecutor = null;
                    }
                }

                if (workerExecutor != null)
                {
                    try
                    {
                        workerExecutor.shutdown();

                        workerExecutor.awaitTermination(60, TimeUnit.SECONDS);
                    }
                    catch (Exception e)
                    {
                        logger.error("Shutdown workerExecutor error!!!", e);
                    }
                    finally
                    {
                        workerExecutor.shutdownNow();

                        workerExecutor = null;
                    }
                }
            }
        }
    }

    // --------------------------------------------------
    // Lifecycle
    // -----------------

    public LifecycleListener[] findLifecycleListeners()
    {
        // Listeners are never stored: add and remove do nothing and this always returns an empty
        // array.
        return new LifecycleListener[0];
    }

    public void addLifecycleListener(LifecycleListener listener)
    {

    }

    public void removeLifecycleListener(LifecycleListener listener)
    {
    }

    /**
     * Nothing is prepared here; all setup happens on the listener thread in initInternal().
     */
    public void init() throws LifecycleException
    {

    }

    public synchronized void start() throws LifecycleException
    {
        if (!this.isRunning())
        {
            // A listener that has not run yet, or is still stopping, takes the flag and goes on
            // listening, so two listeners never share the socket and pools.
            if (listener != null && listener.isAlive())
            {
                this.running = true;
                return;
            }
            // A daemon thread, so a running listener does not keep the JVM alive; a call while
            // running is already true does nothing.
            Thread t = new Thread(this);
            listener = t;

            t.setName(this.threadName);

            t.setDaemon(true);

            t.start();
        }
    }

    public void stop() throws LifecycleException
    {
        // Only clears the flag and returns at once; the listener sees it after its current accept
        // poll, then closes the socket and drains the pools on its own thread.
        this.running = false;
    }

    public void destroy() throws LifecycleException
    {
        // Same as stop(); no other resources are released here.
        this.stop();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        // Used in log messages from then on; the connection group keeps the name it was given when
        // first created.
        this.name = name;
    }

    public String getThreadName()
    {
        return threadName;
    }

    public boolean isRunning()
    {
        return running;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        // Read only when the socket is next bound, so a change while listening applies at the next
        // initialization; the same holds for bindAddr and reuseAddress on the server socket.
        this.port = port;
    }

    public String getBindAddr()
    {
        return bindAddr;
    }

    public void setBindAddr(String bindAddr)
    {
        this.bindAddr = bindAddr;
    }

    public int getMaxConnection()
    {
        return maxConnection;
    }

    public void setMaxConnection(int maxConnection)
    {
        // Read on every accept(), so the limit applies at once to new sockets; the backlog derived
        // from it changes only at the next bind.
        this.maxConnection = maxConnection;
    }

    public int getAcceptorPoolSize()
    {
        return acceptorPoolSize;
    }

    public void setAcceptorPoolSize(int acceptorPoolSize)
    {
        // Clamps to 8..256: 4 becomes 8 and 300 becomes 256, keeping the core size within the
        // fixed maximum of 256 that ThreadPoolExecutor requires in initInternal(); it only affects
        // pools built later.
        if (acceptorPoolSize < 8)
        {
            acceptorPoolSize = 8;
        }
        else if (acceptorPoolSize > 256)
        {
            acceptorPoolSize = 256;
        }

        this.acceptorPoolSize = acceptorPoolSize;
    }

    public int getWorkerPoolSize()
    {
        return workerPoolSize;
    }

    public void setWorkerPoolSize(int workerPoolSize)
    {
        // Same 8..256 clamp as the acceptor pool, for the same fixed maximum of 256 worker
        // threads.
        if (workerPoolSize < 8)
        {
            workerPoolSize = 8;
        }
        else if (workerPoolSize > 256)
        {
            workerPoolSize = 256;
        }

        this.workerPoolSize = workerPoolSize;
    }

    public int getWorkerQueueSize()
    {
        return workerQueueSize;
    }

    public void setWorkerQueueSize(int queueSize)
    {
        // Not validated here; a value of zero or less fails only when initInternal() builds the
        // worker queue.
        this.workerQueueSize = queueSize;
    }

    public int getReadTimeout()
    {
        return readTimeout;
    }

    public void setReadTimeout(int timeout)
    {
        // Affects only sockets accepted after the change.
        this.readTimeout = timeout;
    }

    public boolean isKeepAlive()
    {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive)
    {
        this.keepAlive = keepAlive;
    }

    public int getSoLinger()
    {
        return soLinger;
    }

    public void setSoLinger(int soLinger)
    {
        this.soLinger = soLinger;
    }

    public boolean isReuseAddress()
    {
        return reuseAddress;
    }

    public void setReuseAddress(boolean reuseAddress)
    {
        this.reuseAddress = reuseAddress;
    }

    public boolean isPersistent()
    {
        return persistent;
    }

    public void setPersistent(boolean persistent)
    {
        this.persistent = persistent;
    }

    public ExecutorService getAcceptorExecutor()
    {
        // Null before the first initialization and after each teardown in run().
        return acceptorExecutor;
    }

    public ExecutorService getWorkerExecutor()
    {
        return workerExecutor;
    }

    public TransportFactory getTransportFactory()
    {
        return transportFactory;
    }

    public void setTransportFactory(TransportFactory transportFactory)
    {
        this.transportFactory = transportFactory;
    }

    public Dispatcher getDispatcher()
    {
        return dispatcher;
    }

    public void setDispatcher(Dispatcher dispatcher)
    {
        this.dispatcher = dispatcher;
    }

    public int getAcceptorQueueSize()
    {
        return acceptorQueueSize;
    }

    public void setAcceptorQueueSize(int acceptorQueueSize)
    {
        this.acceptorQueueSize = acceptorQueueSize;
    }

    public int getHandleTimeout()
    {
        return handleTimeout;
    }

    public void setHandleTimeout(int handleTimeout)
    {
        this.handleTimeout = handleTimeout;
    }

    public boolean isHandleAsync()
    {
        return handleAsync;
    }

    public void setHandleAsync(boolean handleAsync)
    {
        this.handleAsync = handleAsync;
    }

    public TcpServiceRejectHandler getRejectedHandler()
    {
        return rejectedHandler;
    }

    public void setRejectedHandler(TcpServiceRejectHandler rejectedHandler)
    {
        this.rejectedHandler = rejectedHandler;
    }

    public ServiceContextFactory getServiceContextFactory()
    {
        return serviceContextFactory;
    }

    public void setServiceContextFactory(ServiceContextFactory serviceContextFactory)
    {
        this.serviceContextFactory = serviceContextFactory;
    }

    public void setSslServiceConfigInfo(SSLServiceConfigInfo sslServiceConfigInfo)
    {
        // There is no getter; the value is read at the next initServerSocket(), and null gives a
        // plain socket.
        this.sslServiceConfigInfo = sslServiceConfigInfo;
    }
}
