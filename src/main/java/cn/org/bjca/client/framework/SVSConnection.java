/*
 * Pairs a pooled Connection with its SVSAddress; setErrorConnection sets the connection to null,
 * which makes freeConnection drop it.
 */
package cn.org.bjca.client.framework;

import cn.org.bjca.client.framework.connection.Connection;

/**
 * 连接池中的一条连接及其服务地址
 */
public class SVSConnection
{
	private SVSAddress svsAddress;
	
	private Connection conn;
	
	public void setSvsAddress( SVSAddress svsAddress )
	{
		this.svsAddress = svsAddress;
	}
	
	public Connection getConn()
	{
		return conn;
	}
	
	public void setConn( Connection conn )
	{
		this.conn = conn;
	}
}
