/*
 * Computes a message digest chosen by algorithm name. Bouncy Castle is registered once when the
 * class loads, so names such as SM3 resolve. Lookup failures are rethrown as
 * ParameterOutRangeException.
 */
package cn.org.bjca.client.utils;

import cn.org.bjca.client.exceptions.ParameterOutRangeException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 摘要计算，SM3等由Bouncy Castle提供
 */
public class HashUtil
{
	static
	{
		// The check stops a second provider named BC from being added when one is already
		// registered.
		if ( Security.getProvider( "BC" ) == null )
			Security.addProvider( new BouncyCastleProvider() );
	}
	
	/**
	 * @param algorithm
	 *            ：摘要算法名，如SM3
	 * @param provider
	 *            ：提供者名，为null时用默认的
	 * @throws ParameterOutRangeException
	 *             ：没有该算法或提供者
	 */
	public static byte[] hash( String algorithm, byte[] data, String provider ) throws ParameterOutRangeException
	{
		try
		{
			// With a null provider, the JCA searches every registered provider in preference
			// order, which includes the one added above.
			MessageDigest digest = provider == null ? MessageDigest.getInstance( algorithm ) : MessageDigest.getInstance( algorithm, provider );
			return digest.digest( data );
		}
		catch ( GeneralSecurityException e )
		{
			throw new ParameterOutRangeException( e.getMessage() );
		}
	}
}
