/*
 * Encodes bytes as standard Base64 text and decodes such text back to bytes.
 */
package cn.org.bjca.client.utils;

import java.util.Base64;

/**
 * Base64编码与解码
 */
public class Base64Util
{
	public static String BJS_EncodeBase64( byte[] data )
	{
		return Base64.getEncoder().encodeToString( data );
	}
	
	/**
	 * 忽略换行等空白字符
	 */
	public static byte[] BJS_DecodeBase64( String data )
	{
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
		// where the basic decoder would throw.
		return Base64.getMimeDecoder().decode( data );
	}
}
