/*
 * Raised when the transport returns no reply at all.
 */
package cn.org.bjca.client.exceptions;

/**
 * 服务器无应答
 */
public class SVSConnectException extends CommonClientException
{
	public SVSConnectException( String message )
	{
		super( message );
	}
}
