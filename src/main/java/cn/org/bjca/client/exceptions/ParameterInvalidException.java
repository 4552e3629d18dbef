/*
 * Raised for a null or non-Base64 parameter, or for reply state 2.
 */
package cn.org.bjca.client.exceptions;

/**
 * 参数为空或无效
 */
public class ParameterInvalidException extends CommonClientException
{
	public ParameterInvalidException( String message )
	{
		super( message );
	}
}
