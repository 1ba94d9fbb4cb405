package com.lornelix.commons.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class SSLTcpServerThread extends TcpServerThread {
	protected SSLContext sslContext;
	protected SSLConfigInfo sslConfInfo;
	/**
	 * Create a SSLTcpServerThread
	 * 
	 * @param serverName
	 *            serverName
	 * @param bindAddr
	 *            the address to bind
	 * @param port
	 *            The port number, or <code>0</code> to use a port number that
	 *            is automatically allocated.
	 * @param timeout
	 *            the socket read timeout.
	 * @param maxConnection
	 *            The maximum number of incoming connection allowed.
	 * @param clientHandler
	 *            the client handler thread
	 * @exception IOException
	 *                if I/O error occurs.
	 */
	public SSLTcpServerThread(String serverName, String bindAddr, int port, int timeout,
			int maxConnection, TcpClientThread clientHandler) throws IOException {
		super(serverName, bindAddr, port, timeout, maxConnection, clientHandler);
	}

	/**
	 * Create a SSLTcpServerThread
	 * 
	 * @param theConfigInfo
	 *            sslConfigInfo
	 * @param serverName
	 *            serverName
	 * @param bindAddr
	 *            the address to bind
	 * @param port
	 *            The port number, or <code>0</code> to use a port number that
	 *            is automatically allocated.
	 * @param timeout
	 *            the socket read timeout.
	 * @param maxConnection
	 *            The maximum number of incoming connection allowed.
	 * @param clientHandler
	 *            the client handler thread
	 * @exception IOException
	 *                if I/O error occurs.
	 */
	public SSLTcpServerThread(SSLConfigInfo theConfigInfo, String serverName,
			String bindAddr, int port, int timeout, int maxConnection,
			TcpClientThread clientHandler) throws IOException {
		this(serverName,bindAddr, port, timeout, maxConnection, clientHandler);
		this.sslConfInfo = theConfigInfo;
	}

	/**
	 * The last four flags are passed unchanged to TcpServerThread.
	 */
	public SSLTcpServerThread(String serverName, String bindAddr, int port, int timeout,
			int maxConnection, TcpClientThread clientHandler,
			boolean persistentConnection, boolean useSocketPool,boolean keepAlive,int soLinger)
			throws IOException {
		super(serverName, bindAddr, port, timeout, maxConnection, clientHandler,
				persistentConnection, useSocketPool,keepAlive,soLinger);
	}

	public SSLTcpServerThread(SSLConfigInfo theConfigInfo, String serverName,
			String bindAddr, int port, int timeout, int maxConnection,
			TcpClientThread clientHandler, boolean persistentConnection, boolean useSocketPool,
			boolean keepAlive,int soLinger)
			throws IOException {
		this(serverName,bindAddr, port, timeout, maxConnection, clientHandler,
				persistentConnection, useSocketPool,keepAlive,soLinger);
		this.sslConfInfo = theConfigInfo;
	}

	/**
	 * Builds the SSL context from sslConfInfo and opens the listening socket. Key store, key and
	 * trust store passwords must be non-null, since each is converted with toCharArray. Checked
	 * security exceptions are rethrown as IOException carrying only the message.
	 */
	protected void init() throws IOException {
		try {
			sslContext = SSLContext.getInstance(sslConfInfo.getSslType());
			KeyManagerFactory kmf = KeyManagerFactory
					.getInstance(sslConfInfo.getKeyManagerAlgorithm());
			KeyStore ks = KeyStore.getInstance(sslConfInfo.getKeyStoreType());
			InputStream in;
			
			if (sslConfInfo.getKeyStoreFile().startsWith("classpath:"))
				in = ClassLoader.getSystemResourceAsStream(sslConfInfo.getKeyStoreFile().substring(10).replaceFirst("^/", ""));
			else
				in = new FileInputStream(new File(sslConfInfo.getKeyStoreFile()));
				
			try {
				ks.load(in, sslConfInfo.getKeyStorePassword()
						.toCharArray());
			} finally {
				if (in != null)
					in.close();
			}

			// The key password unlocks the private keys, separately from the store password used
			// when loading.
			kmf.init(ks, sslConfInfo.getKeyPassword().toCharArray());

			// Stays null when no trust store is configured, and then SSLContext.init falls back to
			// the platform default trust managers.
			TrustManager tms[] = null;
			if (sslConfInfo.getTrustStoreFile() != null && sslConfInfo.getTrustStoreFile().length() >0) {
				if (sslConfInfo.getTrustStoreFile().startsWith("classpath:"))
					in = ClassLoader.getSystemResourceAsStream(sslConfInfo.getTrustStoreFile().substring(10).replaceFirst("^/", ""));
				else
					in = new FileInputStream(new File(sslConfInfo.getTrustStoreFile()));
				TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(sslConfInfo.getTrustManagerAlgorithm());
				KeyStore tks = KeyStore
						.getInstance(sslConfInfo.getTrustStoreType());
				try {
					tks.load(in, sslConfInfo
							.getTrustStorePassword().toCharArray());
				} finally {
					if (in != null)
						in.close();
				}

				tmf.init(tks);
				tms = tmf.getTrustManagers();
			}
			
			// A null SecureRandom lets the provider pick its default source.
			sslContext.init(kmf.getKeyManagers(), tms, null);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		} catch (KeyStoreException e) {
			throw new IOException(e.getMessage());
		} catch (CertificateException e) {
			throw new IOException(e.getMessage());
		} catch (UnrecoverableKeyException e) {
			throw new IOException(e.getMessage());
		} catch (KeyManagementException e) {
			throw new IOException(e.getMessage());
		}
			
		// The backlog is twice maxConnection, so a maxConnection of 100 allows 200 queued
		// connections.
		serverSocket = sslContext.getServerSocketFactory().createServerSocket(port, maxConnection*2,bindAddr);
		((SSLServerSocket)serverSocket).setNeedClientAuth(sslConfInfo.isNeedClientAuth());
		// accept() blocks for at most 50 ms before throwing SocketTimeoutException.
		serverSocket.setSoTimeout(50);

		Object[] args = { serverName,bindAddr.getHostAddress(), String.valueOf(port) };
		if (persistentConnection)
			logger.info(sm.getString("tcpserver.listener.started.persistent", args));
		else
			logger.info(sm.getString("tcpserver.listener.started", args));
	}

}
