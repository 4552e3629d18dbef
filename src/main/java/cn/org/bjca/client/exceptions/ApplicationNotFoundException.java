/*
 * Raised when the reply state reports that the application is unknown.
 */
package cn.org.bjca.client.exceptions;

/**
 * 服务器上没有该应用
 */
public class ApplicationNotFoundException extends CommonClientException
{
	public ApplicationNotFoundException( String message )
	{
		super( message );
	}
}
