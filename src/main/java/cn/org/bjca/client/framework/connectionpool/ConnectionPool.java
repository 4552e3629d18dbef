package cn.org.bjca.client.framework.connectionpool;

import cn.org.bjca.client.exceptions.ConnectException;
import cn.org.bjca.client.framework.SVSConnection;

/**
 * 连接池接口：长连接池与短连接池都实现它
 */
public interface ConnectionPool
{
	/**
	 * 取得一条可用连接
	 */
	SVSConnection getConnection() throws ConnectException;
	
	/**
	 * 标记读写出错的连接，该连接不再使用
	 */
	void setErrorConnection( SVSConnection conn );
	
	/**
	 * 用完后归还连接
	 */
	void freeConnection( SVSConnection conn );
	
	/**
	 * 释放连接池持有的全部连接
	 */
	boolean release();
}
