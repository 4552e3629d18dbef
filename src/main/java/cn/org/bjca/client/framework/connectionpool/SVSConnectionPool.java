/*
 * Keeps one shared pool of reusable server connections. getConnection hands out an idle connection
 * or opens a new one to the next configured address. Callers return it with freeConnection, or
 * call setErrorConnection first so a broken one is closed and dropped. release closes idle
 * connections and detaches the singleton, and connections returned after that are closed.
 */
package cn.org.bjca.client.framework.connectionpool;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.exceptions.ConnectException;
import cn.org.bjca.client.framework.SVSAddress;
import cn.org.bjca.client.framework.SVSConnection;
import cn.org.bjca.client.framework.connection.Connection;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * 长连接池类：连接用完后保留，供后续请求复用；出错的连接关闭，下次请求时新建连接补上。
 * 
 */
public class SVSConnectionPool implements ConnectionPool
{
	/**
	 * 单例，release后置空，下次getInstance重建
	 */
	private static SVSConnectionPool poolInstance;
	
	/**
	 * 空闲连接
	 */
	private final LinkedList<SVSConnection> freeList = new LinkedList<SVSConnection>();
	
	/**
	 * 多服务地址轮询使用的标识
	 */
	private int balanceFlag = 0;
	
	/**
	 * release之后归还的连接直接关闭
	 */
	private boolean released = false;
	
	public static synchronized SVSConnectionPool getInstance()
	{
		if ( poolInstance == null )
		{
			LoggerUtil.systemlog( "Start use connection pool !" );
			poolInstance = new SVSConnectionPool();
		}
		return poolInstance;
	}
	
	/**
	 * 有空闲连接时复用，否则按地址轮询新建（新建时不占用连接池的锁）
	 */
	@Override
	public SVSConnection getConnection() throws ConnectException
	{
		SVSAddress address;
		synchronized ( this )
		{
			// Idle connections are reused oldest first, because freeConnection appends at the end.
			if ( !freeList.isEmpty() )
				return freeList.removeFirst();
			List addressList = PropertiesConfigForSVS.getAddressList();
			// The index moves before it is used, so with three addresses new connections go to 1,
			// 2, 0, 1 and so on. setAddressList never stores an empty list.
			balanceFlag = ( balanceFlag + 1 ) % addressList.size();
			address = (SVSAddress) addressList.get( balanceFlag );
		}
		// Connecting happens outside the lock, so a slow connect does not block other threads that
		// take or return connections.
		SVSConnection svsConn = new SVSConnection();
		svsConn.setSvsAddress( address );
		try
		{
			svsConn.setConn( new Connection( address.getIp(), address.getPort() ) );
			svsConn.getConn().getSocket().setSoTimeout( PropertiesConfigForSVS.getTimeout() );
		}
		catch ( IOException e )
		{
			LoggerUtil.errorlog( address.getIp() + " connection error !", e );
			throw new ConnectException( "Connect server error !" );
		}
		return svsConn;
	}
	
	@Override
	public void setErrorConnection( SVSConnection conn )
	{
		close( conn );
		// With conn cleared, freeConnection ignores this entry, so it never goes back to the idle
		// list.
		conn.setConn( null );
	}
	
	/**
	 * 出错（已关闭）的连接不再放回
	 */
	@Override
	public synchronized void freeConnection( SVSConnection conn )
	{
		if ( conn == null || conn.getConn() == null )
			return;
		if ( released )
			close( conn );
		else
			freeList.addLast( conn );
	}
	
	@Override
	public synchronized boolean release()
	{
		synchronized ( SVSConnectionPool.class )
		{
			// The singleton is cleared only if it is still this pool, so releasing an old pool
			// cannot drop a newer one.
			if ( poolInstance == this )
				poolInstance = null;
		}
		released = true;
		for ( SVSConnection conn : freeList )
			close( conn );
		freeList.clear();
		return true;
	}
	
	private static void close( SVSConnection conn )
	{
		try
		{
			if ( conn.getConn() != null )
				conn.getConn().close();
		}
		catch ( IOException e )
		{
			LoggerUtil.errorlog( "Exception in closed connection!", e );
		}
	}
}
