/*
 * Opens a new socket for every request and closes it when it is freed, so no connection is kept
 * between calls. getConnection takes the configured addresses in turn under a class-wide lock, and
 * newConnection then opens the socket outside that lock with the shared timeout and linger
 * settings. The single instance is built lazily, and its constructor copies the configured timeout
 * into the static field. Freeing a connection and marking it as an error both just close it.
 */
package cn.org.bjca.client.framework.connectionpool;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.exceptions.ConnectException;
import cn.org.bjca.client.framework.SVSAddress;
import cn.org.bjca.client.framework.SVSConnection;
import cn.org.bjca.client.framework.connection.Connection;

import java.io.IOException;
import java.util.List;

/**
 * 短连接池类：每次请求均新建一条连接，释放时关闭该连接。
 * 
 */
public class ShortConnectionPool implements ConnectionPool
{
	/**
	 * 单例
	 */
	private static ShortConnectionPool poolInstance;
	
	/**
	 * socket超时时间
	 */
	private static int timeout = 30000;
	
	/**
	 * 多服务地址轮询使用的标识
	 */
	private static int balanceFlag = 0;
	
	/**
	 * 静态函数获得连接池实例
	 * 
	 * @return
	 */
	public static ShortConnectionPool getInstance()
	{
		// The outer test skips the lock once the instance exists, and the inner test stops a
		// thread that waited on the lock from building a second one.
		if ( poolInstance == null )
		{
			synchronized ( ShortConnectionPool.class )
			{
				if ( poolInstance == null )
				{
					System.out.println( "========================================" );
					LoggerUtil.systemlog( "========================================" );
					LoggerUtil.systemlog( "Start use short connection !" );
					LoggerUtil.systemlog( "========================================" );
					poolInstance = new ShortConnectionPool();
				}
			}
		}
		return poolInstance;
	}
	
	/**
	 * 私有构造函数，从配置中读取超时时间。
	 */
	private ShortConnectionPool()
	{
		// Replaces the static default of 30000 ms, and newConnection reads this field for every
		// socket it opens.
		timeout = PropertiesConfigForSVS.getTimeout();
	}
	
	@Override
	public SVSConnection getConnection() throws ConnectException
	{
		SVSConnection svsConn = null;
		SVSAddress address;
		// The lock keeps concurrent callers from stepping balanceFlag past the list.
		synchronized ( ShortConnectionPool.class )
		{
			// 从服务地址列表中拿出地址
			List addressList = PropertiesConfigForSVS.getAddressList();
			// Addresses are used in turn: with three addresses balanceFlag runs 0, 1, 2, 0, and so
			// on. The modulo also holds after getInstance(name, host, port) has put a shorter list in
			// place. The list must be non-empty.
			address = (SVSAddress) addressList.get( balanceFlag % addressList.size() );
			balanceFlag = ( balanceFlag + 1 ) % addressList.size();
		}
		// 新建连接
		svsConn = newConnection( address );
		return svsConn;
	}
	
	/**
	 * 根据服务地址对象，新建1个连接。
	 * 
	 * @param svsAddress
	 *            ：服务地址对象
	 * @return ：新建连接对象
	 * @throws ConnectException
	 */
	private static SVSConnection newConnection( SVSAddress svsAddress ) throws ConnectException
	{
		Connection con = null;
		SVSConnection svsConn = new SVSConnection();
		svsConn.setSvsAddress( svsAddress );
		try
		{
			con = new Connection( svsAddress.getIp(), svsAddress.getPort() );
			// A blocked read fails after timeout milliseconds, and TransportTool handles that as a
			// read error on this connection.
			con.getSocket().setSoTimeout( timeout );
			// A linger of one second lets close() wait briefly for unsent data before the socket
			// is dropped.
			con.getSocket().setSoLinger( true, 1 );
		}
		catch ( Exception e )
		{
			LoggerUtil.errorlog( svsAddress.getIp() + " connection error !", e );
			LoggerUtil.debuglog( svsAddress.getIp() + " connection error !", e );
			throw new ConnectException( "Connect server error !" );
		}
		svsConn.setConn( con );
		return svsConn;
	}
	
	/**
	 * 读写出错的连接不再使用，直接关闭
	 */
	@Override
	public void setErrorConnection( SVSConnection conn )
	{
		freeConnection( conn );
	}
	
	@Override
	public void freeConnection( SVSConnection conn )
	{
		Connection connection = conn.getConn();
		try
		{
			connection.close();
		}
		catch ( IOException e )
		{
			LoggerUtil.errorlog( "Exception in closed connection!", e );
			LoggerUtil.debuglog( "Exception in closed connection!", e );
		}
	}
	
	@Override
	public boolean release()
	{
		// Nothing is pooled, so there is nothing to close here.
		return true;
	}
	
}
