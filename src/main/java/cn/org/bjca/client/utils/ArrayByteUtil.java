/*
 * Converts between an int and its four big-endian bytes, so byteToInt(intToByte(v)) gives back v.
 */
package cn.org.bjca.client.utils;

/**
 * int与4字节数组（大端序）之间的转换
 */
public class ArrayByteUtil
{
	public static byte[] intToByte( int value )
	{
		return new byte[] { (byte) ( value >>> 24 ), (byte) ( value >>> 16 ), (byte) ( value >>> 8 ), (byte) value };
	}
	
	/**
	 * 取数组前4个字节
	 */
	public static int byteToInt( byte[] bytes )
	{
		// Masking with 0xff stops negative bytes from sign-extending into the higher bits; an
		// array shorter than four bytes throws.
		return ( bytes[ 0 ] & 0xff ) << 24 | ( bytes[ 1 ] & 0xff ) << 16 | ( bytes[ 2 ] & 0xff ) << 8 | bytes[ 3 ] & 0xff;
	}
}
