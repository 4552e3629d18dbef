package cn.org.bjca.client.framework.connection;

import cn.org.bjca.client.framework.io.DefaultInputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * 连接信息实体类
 * 
 */
public class Connection
{
	
	/**
	 * 连接socket
	 */
	private Socket socket = null;
	
	/**
	 * 连接输入流
	 */
	private InputStream inputStream = null;
	
	/**
	 * 连接输出流
	 */
	private OutputStream outputStream = null;
	
	/**
	 * 
	 * 连接信息实体构造函数，建立socket连接
	 * 
	 * @param host：待连接主机地址
	 * @param port：待连接主机端口号
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public Connection( String host, int port ) throws UnknownHostException, IOException
	{
		socket = new Socket();
		SocketAddress remoteAddr = new InetSocketAddress( host, port );
		// The connect timeout is fixed at 3000 ms. It is separate from the read timeout that
		// callers set later on the socket. An unreachable host fails with an IOException once it
		// runs out.
		socket.connect( remoteAddr, 3000 );
		inputStream = socket.getInputStream();
		// Buffered, so a request leaves in one piece when TransportTool flushes it.
		outputStream = new BufferedOutputStream( socket.getOutputStream() );
	}
	
	/**
	 * 
	 * 获得输入流
	 * 
	 * @return ：输入流
	 * @throws IOException
	 */
	public DefaultInputStream getInputStream() throws IOException
	{
		// Each call builds a new wrapper around the same socket input stream.
		return new DefaultInputStream( inputStream );
	}
	
	/**
	 * 
	 * 获得输出流
	 * 
	 * @return ：输出流
	 * @throws IOException
	 */
	public OutputStream getOutputStream() throws IOException
	{
		return outputStream;
	}
	
	/**
	 * 
	 * 关闭socket，同时关闭socket输入输出流
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException
	{
		// Closes the input stream, then the output stream, then the socket. An IOException from an
		// earlier close skips the later ones.
		inputStream.close();
		outputStream.close();
		socket.close();
	}
	
	/**
	 * 获得连接socket
	 * 
	 * @return ：连接socket
	 */
	public Socket getSocket()
	{
		return socket;
	}
	
}
