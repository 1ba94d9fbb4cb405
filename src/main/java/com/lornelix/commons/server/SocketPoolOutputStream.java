/*
 * Output stream for one connection that writes to another open socket of the same pool when its
 * own socket fails. Each chunk goes whole to a single socket and is flushed at once. write is
 * synchronized, so chunks from concurrent handlers are not interleaved.
 */
package com.lornelix.commons.server;

import com.lornelix.commons.io.BlockingOutputStream;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;

public class SocketPoolOutputStream extends BlockingOutputStream {
	private Socket socket;
	private SocketPool socketPool;
	
	public SocketPoolOutputStream(Socket socket,SocketPool socketPool){
		// No stream is known yet; the inherited out field is pointed at the chosen socket's stream
		// on every write.
		super(null);
		this.socket=socket;
		this.socketPool=socketPool;
	}
	
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		boolean writeOK=false;
		try{
			if(!socket.isClosed() && !socket.isOutputShutdown()){
				out=socket.getOutputStream();
				out.write(b,off,len);
				out.flush();
				writeOK=true;
			}
		}catch(IOException e){}
		
		if(writeOK)
			return;
		else{
			// fall back to any other open socket of the pool
			Iterator iterator=socketPool.iterator();
			while(iterator.hasNext()){
				Socket socket=(Socket)iterator.next();
				if(socket==this.socket)
					continue;
				try{
					if(!socket.isClosed() && !socket.isOutputShutdown()){
						out=socket.getOutputStream();
						out.write(b,off,len);
						out.flush();
						writeOK=true;
					}
				}catch(IOException e){}
				if(writeOK)
					break;
			}
			// Reached only when the own socket and every other pool socket were closed or threw;
			// those IOExceptions were swallowed.
			if(!writeOK){
				throw new IOException("write data failed");
			}
		}
	}

	public void write(byte[] b) throws IOException {
		write(b,0,b.length);
	}

	public void write(int b) throws IOException {
		byte[] array=new byte[1];
		array[0]=(byte)b;
		write(array);
	}
}
