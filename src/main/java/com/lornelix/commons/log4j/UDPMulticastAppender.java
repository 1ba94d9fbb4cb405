/*
 * Sends each formatted log event as a UDP datagram to every address in a list parsed from
 * remoteAddress, using one shared socket. activateOptions builds that list and the socket, so it
 * must run after the properties are set; the constructors that take an address call it themselves.
 * The socket binds localPort when a value above 1024 was accepted; otherwise, or if binding fails,
 * it uses an ephemeral port. append encodes the event once and sends the same bytes to each
 * target. A failed send to one target is logged, and the remaining targets are still tried.
 */
package com.lornelix.commons.log4j;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

public class UDPMulticastAppender extends WriterAppender
{
	private DatagramSocket clientSocket;
	protected String remoteAddress;
	protected int localPort = -1;

	private List destAddressList = new ArrayList();

	public UDPMulticastAppender()
	{
	}

	public UDPMulticastAppender(String address)
	{
		setRemoteAddress(address);

		activateOptions();
	}

	public UDPMulticastAppender(String address, int port)
	{
		setRemoteAddress(address);
		setLocalPort(port);

		activateOptions();
	}

	public void activateOptions()
	{
		if (layout == null) {
			LogLog.debug("The layout is not loaded... we set it.");
			String pattern = "%-4r %-5p %d{yyyy-MM-dd HH:mm:ss} %c %m%n";
			setLayout(new PatternLayout(pattern));
		}

		// Cleared on each activation so that repeated calls do not duplicate targets.
		destAddressList.clear();
		// remoteAddress is a ';' separated list of host:port entries
		if ((this.remoteAddress != null) && (this.remoteAddress.length() > 5)) {
			// Strings of 5 characters or fewer are ignored. Each entry is split at its first
			// colon, e.g. "loghost:9901" gives host "loghost" and port 9901.
			String[] sa = this.remoteAddress.split(";");
			for (int i = 0; i < sa.length; ++i)
			{
				String s = sa[i];
				int ix = s.indexOf(':');
				// Rejects entries whose colon is at index 3 or less, or that leave fewer than two
				// characters for the port, e.g. "abc:99" has ix 3 and is only logged.
				if ((ix <= 3) || (ix > s.length() - 3)) {
					String err = "illegal address " + s;
					LogLog.error(err);
				}
				else
				{
					String a = s.substring(0, ix);
					String p = s.substring(ix + 1);
					// A non-numeric port makes parseInt throw NumberFormatException, which is not
					// caught here.
					InetSocketAddress addr = new InetSocketAddress(a, Integer.parseInt(p));
					this.destAddressList.add(addr);
				}
			}
		}

		if (this.localPort > 1024)
			try {
				this.clientSocket = new DatagramSocket(this.localPort);
			}
			catch (Exception e)
			{
				clientSocket = null;
				LogLog.error("create DatagramSocket error on " + this.localPort);
			}
		// Falls back to an unbound ephemeral port when no local port was set or binding it failed.
		if (this.clientSocket == null)
			try {
				this.clientSocket = new DatagramSocket();
			}
			catch (Exception e)
			{
				clientSocket = null;
				LogLog.error("create DatagramSocket error!");
			}
	}

	public synchronized void close()
	{
		if (this.closed)
			return;
		try{
			if (this.clientSocket != null)
				this.clientSocket.close();
		}
		catch (Exception ignored)
		{
		}
		finally
		{
			this.clientSocket = null;
		}
		this.closed = true;
	}

	public void append(LoggingEvent event)
	{
		if (this.closed) {
			return;
		}
		if (event == null) {
			return;
		}
		// Events are dropped without notice when there are no targets or no socket.
		if (this.destAddressList.size() <= 0) {
			return;
		}
		if (this.clientSocket == null) {
			return;
		}

		try
		{
			StringBuffer buf = new StringBuffer(this.layout.format(event));

			byte[] payload = null;
			if (this.encoding == null)
				payload = buf.toString().getBytes();
			else {
				payload = buf.toString().getBytes(this.encoding);
			}
			// The payload is encoded once and reused for every target.
			Iterator it = this.destAddressList.iterator();
			while (it.hasNext())
			{
				InetSocketAddress addr = (InetSocketAddress)it.next();
				try {
					DatagramPacket dp = new DatagramPacket(payload, payload.length, addr);

					this.clientSocket.send(dp);
				}
				catch (Exception e)
				{
					// A failure for one target is logged, and the loop moves on to the next.
					LogLog.warn("Detected problem with UDP send to " + addr);
				}

			}

		}
		catch (IOException ioexe)
		{
			// Reached when getBytes cannot use the configured encoding, since
			// UnsupportedEncodingException is an IOException.
			LogLog.warn("Detected problem with UDP append " + ioexe);
		}
	}

	public boolean requiresLayout()
	{
		return true;
	}

	public String getRemoteAddress()
	{
		return this.remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress)
	{
		this.remoteAddress = remoteAddress;
	}

	public int getLocalPort()
	{
		return this.localPort;
	}

	public void setLocalPort(int p)
	{
		// Ports of 1024 or below are ignored and the previous value is kept; the default -1 means
		// no fixed local port in activateOptions.
		if (p > 1024)
			this.localPort = p;
	}
}
