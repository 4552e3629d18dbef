/*
 * Picks the connection pool that TransportTool sends through and keeps it in the package-visible
 * svsPool field; initConnectionPool must run before any message is sent or the pool is released.
 */
package cn.org.bjca.client.framework.transport;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.framework.connectionpool.ConnectionPool;
import cn.org.bjca.client.framework.connectionpool.SVSConnectionPool;
import cn.org.bjca.client.framework.connectionpool.ShortConnectionPool;

/**
 * 传输层连接池的初始化与释放
 * 
 */
public class Transport
{
	
	/**
	 * 连接池对象
	 */
	static ConnectionPool svsPool = null;
	
	/**
	 * 初始化数据连接池
	 * 
	 */
	public static boolean initConnectionPool()
	{
		// 判断连接方式，配置以0结尾对应同步（连接池），否则对应异步（短连接）；
		int shortAddListSize = PropertiesConfigForSVS.getAddressList().size();
		String conMode = PropertiesConfig.getConnectionMode();
		// With no configured addresses no pool is chosen, svsPool keeps its earlier value, and the
		// method still returns true.
		if ( shortAddListSize > 0 )
		{
			// A mode ending in 0, such as "0" or "10", selects SVSConnectionPool.
			if ( conMode.endsWith( "0" ) )
			{
				svsPool = SVSConnectionPool.getInstance();
			}
			else
			{
				// 如果使用短连接，仍需要调用一次连接池的方法来初始化变量
				svsPool = ShortConnectionPool.getInstance();
			}
		}
		return true;
	}
	
	/**
	 * 
	 * 退出时释放连接池中连接
	 * 
	 * @return
	 */
	public static boolean releaseConnectionPool()
	{
		boolean isSuccessSVS = svsPool.release();
		if ( isSuccessSVS )
		{
			return true;
		}
		return false;
	}
}
