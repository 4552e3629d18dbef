/*
 * Raised when the pool cannot open a new server connection.
 */
package cn.org.bjca.client.exceptions;

/**
 * 建立到服务器的连接失败
 */
public class ConnectException extends CommonClientException
{
	public ConnectException( String message )
	{
		super( message );
	}
}
