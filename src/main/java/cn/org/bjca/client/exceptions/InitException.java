/*
 * Raised when the profile, the address list or the application check fails during setup.
 */
package cn.org.bjca.client.exceptions;

/**
 * 配置文件缺失或无法读取
 */
public class InitException extends CommonClientException
{
	public InitException( String message )
	{
		super( message );
	}
}
