/*
 * Holds the parsed server address list that the connection pool reads, and reads the socket
 * timeout from the shared properties; setAddressList builds a new list and replaces the old one
 * only on success.
 */
package cn.org.bjca.client.config;

import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.framework.SVSAddress;

import java.util.ArrayList;

/**
 * 签名服务器的地址列表与超时时间
 * 
 */
@SuppressWarnings( { "rawtypes", "unchecked" } )
public class PropertiesConfigForSVS
{
	private static volatile ArrayList addressList = new ArrayList();
	
	/**
	 * socket读超时（毫秒）
	 */
	public static int getTimeout()
	{
		return Integer.parseInt( PropertiesConfig.getProperty( "Timeout", "30000" ) );
	}
	
	/**
	 * @return ：SVSAddress列表
	 */
	public static ArrayList getAddressList()
	{
		return addressList;
	}
	
	/**
	 * 设置服务地址列表
	 * 
	 * @param value
	 *            ：host:port[;host:port...]
	 * @throws InitException
	 *             ：地址为空或格式有误
	 */
	public static void setAddressList( String value ) throws InitException
	{
		ArrayList list = new ArrayList();
		try
		{
			for ( String item : value.split( ";" ) )
			{
				// Blank items are skipped, so "hostA:8000;;hostB:8001" gives two addresses.
				if ( item.trim().isEmpty() )
					continue;
				// The port is the text after the last colon, so "hostA:8000" gives host "hostA"
				// and port 8000. An item with no colon, or with a non-numeric port, becomes an
				// InitException.
				int colon = item.lastIndexOf( ':' );
				list.add( new SVSAddress( item.substring( 0, colon ).trim(), Integer.parseInt( item.substring( colon + 1 ).trim() ) ) );
			}
		}
		catch ( Exception e )
		{
			throw new InitException( "Bad server address: " + value );
		}
		if ( list.isEmpty() )
			throw new InitException( "No server address configured" );
		addressList = list;
	}
}
