/*
 * Wraps a stream so that callers can read an exact number of bytes.
 */
package cn.org.bjca.client.framework.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按指定长度读取数据的输入流
 */
public class DefaultInputStream
{
	private InputStream in;
	
	public DefaultInputStream( InputStream in )
	{
		this.in = in;
	}
	
	/**
	 * 读满len个字节，流提前结束时抛出EOFException
	 */
	public void readData( byte[] buf, int len ) throws IOException
	{
		int off = 0;
		while ( off < len )
		{
			// read may return fewer bytes than asked, for example 6 and then 4 for len 10, so the
			// loop continues until off reaches len.
			int n = in.read( buf, off, len - off );
			if ( n < 0 )
				throw new EOFException( "Stream closed after " + off + " of " + len + " bytes" );
			off += n;
		}
	}
}
