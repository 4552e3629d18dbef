/*
 * Common checked parent of every client exception here, holding only a message.
 */
package cn.org.bjca.client.exceptions;

/**
 * 客户端异常的公共父类
 */
public class CommonClientException extends Exception
{
	public CommonClientException( String message )
	{
		super( message );
	}
}
