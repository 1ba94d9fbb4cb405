/*
 * Wraps one Socket for the service workers, giving stream views and address details, and closes it
 * at most once. close is synchronized, returns early if the socket is already closed, and removes
 * the connection from its group when one is set. That removal lets TcpClientService see the group
 * shrink and open a replacement.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.StringManager;
import com.lornelix.commons.io.BlockingInputStream;
import com.lornelix.commons.io.BlockingOutputStream;
import com.lornelix.commons.util.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TcpConnection {
	protected TcpConnectionGroup group;
	protected final StringManager sm = StringManager.get(getClass());
	protected final Log logger = LogFactory.getLog(getClass());
	
	protected final Socket socket;

	public TcpConnection(Socket socket) {
		// A null socket is rejected here, so every other method can use the socket without
		// checking.
		if (socket == null)
			throw new IllegalArgumentException("Socket is null");
		this.socket = socket;
	}

	public InputStream getInputStream() throws IOException {
		// Each call wraps a new BlockingInputStream, so a worker takes one stream at start and
		// reuses it.
		return new BlockingInputStream(socket.getInputStream());
	}

	public OutputStream getOutputStream() throws IOException {
		return new BlockingOutputStream(socket.getOutputStream());
	}

	public int getLocalPort() {
		return socket.getLocalPort();
	}

	public String getLocalAddress() {
		return socket.getLocalAddress().getHostAddress();
	}

	public int getPort() {
		return socket.getPort();
	}

	public InetAddress getInetAddress() {
		return socket.getInetAddress();
	}

	public String getRemoteAddress() {
		// Peer IP as text, used in contexts and log messages.
		return this.getInetAddress().getHostAddress();
	}

	public int getSoTimeout() throws SocketException {
		return socket.getSoTimeout();
	}

	public synchronized void close() {
		// Both workers and the acceptor may call close on the same connection; this check makes
		// later calls return without logging or touching the group again.
		if(socket.isClosed())
			return;
		if(logger.isDebugEnabled()) {
			Object[] args = { socket.getInetAddress()
					.getHostAddress(),String.valueOf(socket.getPort()) };
			logger.debug(sm.getString("tcpclient.info.close", args));
		}
		NetUtil.closeSocketQuietly(socket);
		if(group != null) {
			group.remove(this);
		}
			
	}
	
	public boolean isClosed() {
		return socket.isClosed();
	}

	public TcpConnectionGroup getGroup() {
		return group;
	}
	
	public void setGroup(TcpConnectionGroup group) {
		this.group = group;
	}
}
