/*
 * Raised by buildMessage when a request exceeds 20971520 bytes.
 */
package cn.org.bjca.client.exceptions;

/**
 * 参数总长超过20M
 */
public class ParameterTooLongException extends CommonClientException
{
	public ParameterTooLongException( String message )
	{
		super( message );
	}
}
