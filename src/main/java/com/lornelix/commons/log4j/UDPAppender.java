/*
 * Sends each formatted log event as one UDP datagram to remoteHost:port. The socket and the target
 * address are created lazily on the first append and then reused. If a send throws IOException,
 * both are dropped so that the next event rebuilds them. The constructors that take a host call
 * activateOptions themselves, which installs a default PatternLayout when none is set.
 */
package com.lornelix.commons.log4j;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

public class UDPAppender extends WriterAppender
{
	/**
	 * Default target port when none is configured.
	 */
	protected int port = 9901;
	protected DatagramSocket clientSocket = null;
	protected InetSocketAddress socketAddress = null;
	protected String remoteHost;

	public UDPAppender()
	{
	}

	public UDPAppender(String host, int port)
	{
		this.port = port;
		this.remoteHost = host;

		activateOptions();
	}

	public UDPAppender(InetAddress address, int port)
	{
		this.remoteHost = address.getHostName();
		this.port = port;

		activateOptions();
	}

	public void activateOptions()
	{
		if (layout == null) {
			LogLog.debug("The layout is not loaded... we set it.");
			String pattern = "%-4r %-5p %d{yyyy-MM-dd HH:mm:ss} %c %m%n";
			setLayout(new PatternLayout(pattern));
		}

		super.activateOptions();
	}

	public synchronized void close()
	{
		// Calls after the first close do nothing.
		if (closed)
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
		try
		{
			// Created on first use; if creation fails, the event is dropped and the next append
			// tries again.
			if (this.clientSocket == null)
				this.clientSocket = new DatagramSocket();
		}
		catch (Exception e)
		{
			this.clientSocket = null;
			LogLog.error("create DatagramSocket error!");
			return;
		}

		try
		{
			// Building the address resolves the host name; the result is kept until a send fails.
			if (this.socketAddress == null)
				this.socketAddress = new InetSocketAddress(this.remoteHost, this.port);
		}
		catch (Exception e)
		{
			socketAddress = null;
			LogLog.error("create InetSocketAddress error!");
			return;
		}

		try
		{
			StringBuffer buf = new StringBuffer(this.layout.format(event));

			byte[] payload = null;
			// Without an encoding, the platform default charset is used.
			if (this.encoding == null)
				payload = buf.toString().getBytes();
			else {
				payload = buf.toString().getBytes(this.encoding);
			}

			DatagramPacket dp = new DatagramPacket(payload, payload.length, this.socketAddress);

			this.clientSocket.send(dp);
		}
		catch (IOException ioexe) {
			try {
				this.clientSocket.close();
			}
			catch (Exception ignored)
			{
			}
			// Clearing both forces a new socket and a fresh host lookup on the next event.
			this.clientSocket = null;
			this.socketAddress = null;
			LogLog.warn("Detected problem with UDP connection: " + ioexe);
		}
	}

	public boolean requiresLayout()
	{
		return true;
	}

	public void setRemoteHost(String host)
	{
		this.remoteHost = host;
	}

	public String getRemoteHost()
	{
		return this.remoteHost;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public int getPort()
	{
		return this.port;
	}

}
