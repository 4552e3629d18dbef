/*
 * Raised for any reply state other than 0 through 3.
 */
package cn.org.bjca.client.exceptions;

/**
 * 服务器返回未知错误
 */
public class UnkownException extends CommonClientException
{
	public UnkownException( String message )
	{
		super( message );
	}
}
