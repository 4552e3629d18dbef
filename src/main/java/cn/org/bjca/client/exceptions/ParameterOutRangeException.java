/*
 * Raised when the server reply carries the out-of-range state 3.
 */
package cn.org.bjca.client.exceptions;

/**
 * 类型或算法代码超出范围
 */
public class ParameterOutRangeException extends CommonClientException
{
	public ParameterOutRangeException( String message )
	{
		super( message );
	}
}
